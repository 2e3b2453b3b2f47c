#!/usr/bin/env python3
"""Stand-in for the DSP device (no device is attached here), not the device's own firmware.

Opens a pseudo-terminal pair in raw mode, prints the port path to open as its first line, then
serves the device's frames from its own memory until it is killed. Every frame is
"a5 5a ID LEN DATA... 16" with LEN data bytes:
  a5 5a 00 00 16            handshake / keep-alive, answered with a fixed frame
  a5 5a ID 00 16            read a block, answered with its slots (first slot index, then each
                            16-bit slot low byte first)
  a5 5a ID 03 IDX lo hi 16  write one slot, stored and acknowledged with the single byte ID
"""
import os
import pty
import sys
import tty

HANDSHAKE_REPLY = bytes.fromhex("a55a00070302180701240016")
SLOTS = {0x09: 8, 0x0A: 4, 0x81: 5, 0x83: 4, 0x84: 2, 0x97: 53, 0x98: 17, 0x99: 2, 0x9A: 53, 0x9B: 17}


def db(value):
    """A gain in dB as the device holds it: signed 8.8 fixed point."""
    return round(value * 256)


def eq_block(pre_gain, bands):
    """Slot 1 is the pre-gain; band i takes slots 3..7 + 5 i: enable, type, frequency, Q, gain."""
    slots = [0] * 53
    slots[1] = db(pre_gain)
    for i, (enable, kind, frequency, q, gain) in enumerate(bands):
        slots[3 + 5 * i:8 + 5 * i] = [enable, kind, frequency, q, db(gain)]
    return slots


def drc_block(enable, threshold, ratio, attack, release):
    slots = [0] * 17
    slots[0], slots[7], slots[10], slots[13], slots[16] = enable, threshold, ratio, attack, release
    return slots


def initial_memory():
    memory = {block: [0] * count for block, count in SLOTS.items()}
    memory[0x09][7] = 1
    memory[0x81] = [1, -4500, 3, 5, 500]
    memory[0x83] = [1, 100, 35, 1]
    memory[0x84] = [1, 50]
    stereo = [(1, 0, f, 1414, 6.0 if i == 2 else 0.0)
              for i, f in enumerate([31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000])]
    memory[0x97] = eq_block(-3.0, stereo)
    memory[0x98] = drc_block(1, -1000, 4, 10, 200)
    memory[0x9A] = eq_block(0.0, [(1, 2, 80, 707, 0.0)] + [(0, 0, 1000, 707, 0.0)] * 9)
    memory[0x9B] = drc_block(0, -2000, 2, 20, 400)
    return memory


def answer(memory, block, data):
    """The reply to one well-formed frame, or None for a frame the device ignores."""
    if block == 0 and not data:
        return HANDSHAKE_REPLY
    if block not in memory:
        return None
    slots = memory[block]
    if not data:
        payload = bytes([0]) + b"".join((value & 0xFFFF).to_bytes(2, "little") for value in slots)
        return bytes([0xA5, 0x5A, block, len(payload)]) + payload + bytes([0x16])
    if len(data) == 3 and data[0] < len(slots):
        slots[data[0]] = int.from_bytes(data[1:3], "little", signed=True)
        return bytes([block])
    return None


def serve(fd, memory):
    buffer = b""
    while True:
        buffer += os.read(fd, 4096)
        while True:
            start = buffer.find(b"\xa5\x5a")
            if start < 0:
                buffer = buffer[-1:]
                break
            buffer = buffer[start:]
            if len(buffer) < 4 or len(buffer) < buffer[3] + 5:
                break
            frame, buffer = buffer[:buffer[3] + 5], buffer[buffer[3] + 5:]
            if frame[-1] != 0x16:
                buffer = frame[2:] + buffer
                continue
            reply = answer(memory, frame[2], frame[4:-1])
            if reply is not None:
                os.write(fd, reply)


def main():
    master, slave = pty.openpty()
    tty.setraw(master)
    tty.setraw(slave)
    print(os.ttyname(slave), flush=True)
    # The slave end stays open here too, so reads do not fail between two connections.
    serve(master, initial_memory())


if __name__ == "__main__":
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
