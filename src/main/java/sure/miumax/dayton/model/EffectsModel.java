/*
 * Holds audio-effect settings as JavaFX properties. Each property is backed by one integer slot in
 * DataModel's app data, addressed by an app id string and an index. Each numeric or boolean
 * property is built on first access, seeded from getAppData, and given a change listener that
 * writes each new value back through changeAppData, so the model and DataModel stay in step
 * without a separate save. Numeric settings edited as text also have a string property that is
 * never written to DataModel. A confirm method parses that text, clamps it to the setting's range,
 * stores it in the numeric property, then rewrites the text from the stored value. initModel
 * reloads the settings from DataModel and refreshes the text mirrors.
 */
package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 *
 * model 数据模型
 */
public class EffectsModel {

    // # Left/Right Swap
    private BooleanProperty LRSwapEnable;

    /**
     * Built on the first call and reused afterwards, so the listener is attached once. The switch
     * reads as on only when slot 7 of app "09" holds exactly 1; any other stored value reads as
     * off. The listener writes back only 1 or 0, so a stored 2 becomes 1 once the switch is turned
     * off and on again.
     */
    public BooleanProperty LRSwapEnableProperty() {
        if(LRSwapEnable == null){
            LRSwapEnable = new SimpleBooleanProperty(DataModel.getInstance().getAppData("09",7) == 1);
            // change
            LRSwapEnable.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("09",7,newValue?1:0)
            );
        }
        return LRSwapEnable;
    }
    /**
     * Goes through the property accessor so the property and its listener exist before the value
     * changes. Setting the current value again writes nothing, since change listeners fire only on
     * a real change.
     */
    public void setLRSwapEnable(boolean isLRSwapEnable){
        LRSwapEnableProperty().set(isLRSwapEnable);
    }
    public boolean isLRSwapEnable(){
        return LRSwapEnableProperty().get();
    }
    //endregion


    //region Noise Suppression
    // # appId = 0x81
    // fields
    private BooleanProperty nsEnable;
    public BooleanProperty nsEnableProperty(){
        if(nsEnable == null){
            // Slot 0 of app "81" holds the on/off flag for the noise-suppression group, using the
            // same 1/0 encoding as the swap switch.
            nsEnable = new SimpleBooleanProperty(DataModel.getInstance().getAppData("81",0)==1);
            // change
            nsEnable.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("81",0,newValue?1:0)
            );
        }
        return nsEnable;
    }
    public void setNsEnable(boolean isNsEnable){
        nsEnableProperty().set(isNsEnable);
    }
    public boolean isNsEnable(){
        return nsEnableProperty().get();
    }
    // threshold
    private DoubleProperty nsThreshold;
    /**
     * The threshold is stored as an integer in hundredths and shown as a double. For example, a
     * stored -1250 reads as -12.5, and -12.5 is written back as -1250. The listener rounds to
     * the nearest hundredth, so -2.3, whose product is just above -230, is stored as -230.
     */
    public DoubleProperty nsThresholdProperty(){
        if(nsThreshold == null){
            nsThreshold = new SimpleDoubleProperty(DataModel.getInstance().getAppData("81",1)/100.0);
            // Change
            nsThreshold.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("81",1,(int)Math.round(newValue.doubleValue()*100))
            );
        }
        return nsThreshold;
    }
    public void setNsThreshold(double threshold){
        nsThresholdProperty().set(threshold);
        // -0.0 compares equal to 0.0, so this check prints a negative zero as "0.00" instead of
        // the "-0.00" that %.2f would give. A negative zero can come from confirmNsThreshold when
        // the text is "-0", because Math.min(-0.0, 0.0) keeps -0.0. The text is refreshed even
        // when the threshold did not change.
        setNsThresholdText(getNsThreshold() == 0.0 ? "0.00" : String.format("%.2f",getNsThreshold()));
    }
    public double getNsThreshold(){
        return nsThresholdProperty().get();
    }
    // threshold for text
    private StringProperty nsThresholdText;
    public StringProperty nsThresholdTextProperty(){
        if(nsThresholdText == null){
            // Seeded once from the current threshold with two decimals. After that it changes only
            // through setNsThresholdText, so typing into a bound field does not touch the
            // threshold until confirmNsThreshold runs.
            nsThresholdText = new SimpleStringProperty(String.format("%.2f",getNsThreshold()));
        }
        return nsThresholdText;
    }
    public void setNsThresholdText(String nsThresholdText){
        nsThresholdTextProperty().set(nsThresholdText);
    }
    public String getNsThresholdText(){
        return nsThresholdTextProperty().get();
    }
    public void confirmNsThreshold(){
        try {
            // Double.parseDouble ignores leading and trailing spaces. An empty or unparseable text
            // throws here, so the clamp and the store are skipped and the threshold keeps its old
            // value.
            double threshold = Double.parseDouble(getNsThresholdText());
            // Keeps the threshold between -90.0 and 0.0. For example, "-100" becomes -90.0 and is
            // stored as -9000, while "3" becomes 0.0 and is stored as 0.
            threshold = Math.max(Math.min(threshold,0.0),-90.0);
            setNsThreshold(threshold);
        }catch (NumberFormatException ignore){
        }
        // Runs on both the success and the failure path, so the text always ends up showing the
        // stored threshold. For example, a typed "-7.5" is shown as "-7.50", and "abc" is replaced
        // by the previous value.
        setNsThresholdText(getNsThreshold() == 0.0 ? "0.00" : String.format("%.2f",getNsThreshold()));
    }
    // ratio
    private IntegerProperty ratio;
    public IntegerProperty ratioProperty(){
        if(ratio == null){
            // Slot 2 of app "81" is used as is, with no scaling. The loaded value is not clamped;
            // only confirmRatio limits the range.
            ratio = new SimpleIntegerProperty(DataModel.getInstance().getAppData("81",2));
            // change
            ratio.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("81",2,newValue.intValue())
            );
        }
        return ratio;
    }
    public void setRatio(int newRatio){
        ratioProperty().set(newRatio);
        // setRatio does not clamp, so a direct caller can store a value outside 1..1000. The text
        // mirror is rewritten from the stored value after each call.
        setRatioText(String.format("%d",getRatio()));
    }
    public int getRatio(){
        return ratioProperty().get();
    }
    // ratio for text
    private StringProperty ratioText;
    public StringProperty ratioTextProperty(){
        if(ratioText == null){
            ratioText = new SimpleStringProperty(String.format("%d",getRatio()));
        }
        return ratioText;
    }
    public void setRatioText(String ratioText){
        ratioTextProperty().set(ratioText);
    }
    public String getRatioText(){
        return ratioTextProperty().get();
    }
    public void confirmRatio(){
        try {
            // Integer.parseInt rejects decimals, surrounding spaces and values beyond the int
            // range. Inputs such as "2.5", " 4" or "99999999999" therefore leave the ratio
            // unchanged, and the text is then restored.
            int ratio = Integer.parseInt(getRatioText());
            // Keeps the ratio between 1 and 1000. For example, "0" becomes 1 and "5000" becomes
            // 1000.
            ratio = Math.max(Math.min(ratio,1000),1);
            setRatio(ratio);
        }catch (NumberFormatException ignore){}
        setRatioText(String.format("%d",getRatio()));
    }
    // attack
    private IntegerProperty attack;
    public IntegerProperty attackProperty(){
        if(attack == null){
            // Slot 3 of app "81", stored without scaling. The same lazy-create and write-back
            // pattern as the ratio.
            attack = new SimpleIntegerProperty(DataModel.getInstance().getAppData("81",3));
            attack.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("81",3,newValue.intValue())
            );
        }
        return attack;
    }
    public void setAttack(int newAttack){
        attackProperty().set(newAttack);
        setAttackText(String.format("%d",getAttack()));
    }
    public int getAttack(){
        return attackProperty().get();
    }
    // attack for text
    private StringProperty attackText;
    public StringProperty attackTextProperty(){
        if(attackText == null){
            attackText = new SimpleStringProperty(String.format("%d",getAttack()));
        }
        return attackText;
    }
    public void setAttackText(String attackText){
        attackTextProperty().set(attackText);
    }
    public String getAttackText(){
        return attackTextProperty().get();
    }
    public void confirmAttack(){
        try {
            int attack = Integer.parseInt(getAttackText());
            // Keeps attack between 0 and 7500. For example, "-5" becomes 0 and "8000" becomes
            // 7500.
            attack = Math.max(Math.min(attack,7500),0);
            setAttack(attack);
        }catch (NumberFormatException ignore){}
        setAttackText(String.format("%d",getAttack()));
    }
    // release
    private IntegerProperty release;
    public IntegerProperty releaseProperty(){
        if(release == null){
            // Slot 4 of app "81", stored without scaling.
            release = new SimpleIntegerProperty(DataModel.getInstance().getAppData("81",4));
            release.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("81",4,newValue.intValue())
            );
        }
        return release;
    }
    public void setRelease(int newRelease){
        releaseProperty().set(newRelease);
        setReleaseText(String.format("%d",getRelease()));
    }
    public int getRelease(){
        return releaseProperty().get();
    }
    // release for text
    private StringProperty releaseText;
    public StringProperty releaseTextProperty(){
        if(releaseText == null){
            releaseText = new SimpleStringProperty(String.format("%d",getRelease()));
        }
        return releaseText;
    }
    public void setReleaseText(String releaseText){
        releaseTextProperty().set(releaseText);
    }
    public String getReleaseText(){
        return releaseTextProperty().get();
    }
    public void confirmRelease(){
        try {
            int release = Integer.parseInt(getReleaseText());
            // Keeps release between 0 and 7500, the same bounds as attack.
            release = Math.max(Math.min(release,7500),0);
            setRelease(release);
        }catch (NumberFormatException ignore){}
        setReleaseText(String.format("%d",getRelease()));
    }
    //endregion


    //region Virtual Bass
    // # appId = 0x83
    // Virtual Bass Enable
    private BooleanProperty virtualBassEnable;
    public BooleanProperty virtualBassEnableProperty(){
        if(virtualBassEnable == null){
            // Slot 0 of app "83" holds the group's on/off flag, encoded as 1 or 0.
            virtualBassEnable = new SimpleBooleanProperty(DataModel.getInstance().getAppData("83",0) == 1);
            // change
            virtualBassEnable.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("83",0,newValue?1:0)
            );
        }
        return virtualBassEnable;
    }
    public void setVirtualBassEnable(boolean isVirtualBassEnable){
        virtualBassEnableProperty().set(isVirtualBassEnable);
    }
    public boolean isVirtualBassEnable(){
        return virtualBassEnableProperty().get();
    }
    // Virtual Bass Frequency
    private IntegerProperty vbFrequency;
    public IntegerProperty vbFrequencyProperty(){
        if(vbFrequency == null){
            // Slot 1 of app "83", stored without scaling. The loaded value is not clamped to
            // 30..300.
            vbFrequency = new SimpleIntegerProperty(DataModel.getInstance().getAppData("83",1));
            // change
            vbFrequency.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("83",1,newValue.intValue())
            );
        }
        return vbFrequency;
    }
    public void setVbFrequency(int newVbFrequency){
        vbFrequencyProperty().set(newVbFrequency);
        setVbFrequencyText(String.format("%d",getVbFrequency()));
    }
    public int getVbFrequency(){
        return vbFrequencyProperty().get();
    }
    // Virtual Bass Frequency for text
    private StringProperty vbFrequencyText;
    public StringProperty vbFrequencyTextProperty(){
        if(vbFrequencyText == null){
            vbFrequencyText = new SimpleStringProperty(String.format("%d",getVbFrequency()));
        }
        return vbFrequencyText;
    }
    public void setVbFrequencyText(String vbFrequencyText){
        vbFrequencyTextProperty().set(vbFrequencyText);
    }
    public String getVbFrequencyText(){
        return vbFrequencyTextProperty().get();
    }
    public void confirmVbFrequency(){
        try {
            int vbFrequency = Integer.parseInt(getVbFrequencyText());
            // Keeps the frequency between 30 and 300. For example, "20" becomes 30 and "500"
            // becomes 300.
            vbFrequency = Math.max(Math.min(vbFrequency,300),30);
            setVbFrequency(vbFrequency);
        }catch (NumberFormatException ignore){}
        setVbFrequencyText(String.format("%d",getVbFrequency()));
    }
    // Virtual Bass Intensity
    private IntegerProperty vbIntensity;
    public IntegerProperty vbIntensityProperty(){
        if(vbIntensity == null){
            // Slot 2 of app "83", stored without scaling.
            vbIntensity = new SimpleIntegerProperty(DataModel.getInstance().getAppData("83",2));
            // change
            vbIntensity.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("83",2,newValue.intValue())
            );
        }
        return vbIntensity;
    }
    public void setVbIntensity(int newVbIntensity){
        vbIntensityProperty().set(newVbIntensity);
        setVbIntensityText(String.format("%d",getVbIntensity()));
    }
    public int getVbIntensity(){
        return vbIntensityProperty().get();
    }
    // Virtual Bass Intensity for text
    private StringProperty vbIntensityText;
    public StringProperty vbIntensityTextProperty(){
        if(vbIntensityText == null){
            vbIntensityText = new SimpleStringProperty(String.format("%d",getVbIntensity()));
        }
        return vbIntensityText;
    }
    public void setVbIntensityText(String vbIntensityText){
        vbIntensityTextProperty().set(vbIntensityText);
    }
    public String getVbIntensityText(){
        return vbIntensityTextProperty().get();
    }
    public void confirmVbIntensity(){
        try {
            int vbIntensity = Integer.parseInt(getVbIntensityText());
            // Keeps intensity between 0 and 100. For example, "150" is stored as 100 and shown as
            // "100".
            vbIntensity = Math.max(Math.min(vbIntensity,100),0);
            setVbIntensity(vbIntensity);
        }catch (NumberFormatException ignore){}
        setVbIntensityText(String.format("%d",getVbIntensity()));
    }
    // Virtual Bass Bass Enhanced Enable
    private BooleanProperty vbBassEnhanced;
    public BooleanProperty vbBassEnhancedProperty(){
        if(vbBassEnhanced == null){
            // Slot 3 of app "83", encoded as 1 or 0 like the other switches.
            vbBassEnhanced = new SimpleBooleanProperty(DataModel.getInstance().getAppData("83",3) == 1);
            // change
            vbBassEnhanced.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("83",3,newValue?1:0)
            );
        }
        return vbBassEnhanced;
    }
    public void setVbBassEnhanced(boolean isVbBassEnhanced){
        vbBassEnhancedProperty().set(isVbBassEnhanced);
    }
    public boolean isVbBassEnhanced(){
        return vbBassEnhancedProperty().get();
    }
    //endregion


    //region Virtual 3D
    // # appId = 0x84
    // Virtual 3D Enable
    private BooleanProperty v3dEnable;
    public BooleanProperty v3dEnableProperty(){
        if(v3dEnable == null){
            // Slot 0 of app "84" holds the on/off flag.
            v3dEnable = new SimpleBooleanProperty(DataModel.getInstance().getAppData("84",0) == 1);
            // change
            v3dEnable.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("84",0,newValue?1:0)
            );
        }
        return v3dEnable;
    }
    public void setV3dEnable(boolean isV3dEnable){
        v3dEnableProperty().set(isV3dEnable);
    }
    public boolean isV3dEnable(){
        return v3dEnableProperty().get();
    }
    // Virtual 3D Intensity
    private IntegerProperty v3dIntensity;
    public IntegerProperty v3dIntensityProperty(){
        if(v3dIntensity == null){
            // Slot 1 of app "84", stored without scaling.
            v3dIntensity = new SimpleIntegerProperty(DataModel.getInstance().getAppData("84",1));
            // change
            v3dIntensity.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData("84",1,newValue.intValue())
            );
        }
        return v3dIntensity;
    }
    public void setV3dIntensity(int newV3dIntensity){
        v3dIntensityProperty().set(newV3dIntensity);
        setV3dIntensityText(String.format("%d",getV3dIntensity()));
    }
    public int getV3dIntensity(){
        return v3dIntensityProperty().get();
    }
    // Virtual 3D Intensity for text
    private StringProperty v3dIntensityText;
    public StringProperty v3dIntensityTextProperty(){
        if(v3dIntensityText == null){
            v3dIntensityText = new SimpleStringProperty(String.format("%d",getV3dIntensity()));
        }
        return v3dIntensityText;
    }
    public void setV3dIntensityText(String v3dIntensityText){
        v3dIntensityTextProperty().set(v3dIntensityText);
    }
    public String getV3dIntensityText(){
        return v3dIntensityTextProperty().get();
    }
    public void confirmV3dIntensity(){
        try {
            int v3dIntensity = Integer.parseInt(getV3dIntensityText());
            // Keeps intensity between 0 and 100, the same bounds as the virtual bass intensity.
            v3dIntensity = Math.max(Math.min(v3dIntensity,100),0);
            setV3dIntensity(v3dIntensity);
        }catch (NumberFormatException ignore){}
        setV3dIntensityText(String.format("%d",getV3dIntensity()));
    }
    //endregion

    //region Sub Speaker Out
    // # appId = 0x99
    // Sub Phase
    private BooleanProperty subPhase;
    public BooleanProperty subPhaseProperty(){
        if(subPhase == null){
            // The state is read only from slot 1 of app "99". A value held only in slot 0 never
            // affects it.
            subPhase = new SimpleBooleanProperty(DataModel.getInstance().getAppData("99",1) == 1);
            subPhase.addListener(
                    (observable, oldValue, newValue) -> {
                        // Slot 0 is written before slot 1, both with the same 1 or 0, so the two
                        // slots agree after any change made through this property.
                        DataModel.getInstance().changeAppData("99",0,newValue?1:0);
                        DataModel.getInstance().changeAppData("99",1,newValue?1:0);
                    }
            );
        }
        return subPhase;
    }
    public void setSubPhase(boolean isSubPhase){
        subPhaseProperty().set(isSubPhase);
    }
    public boolean isSubPhase(){
        return subPhaseProperty().get();
    }

    // # appId = 0x97 0x9A

    // Stereo
    private IntegerProperty stereoGain;
    public IntegerProperty stereoGainProperty(){
        if(stereoGain == null){
            // Slot 1 of app "97" holds hundredths of a dB, loaded without clamping. A stored 2000
            // stays 2000 until setStereoGain or initModel clamps it.
            stereoGain = new SimpleIntegerProperty(DataModel.getInstance().getAppData("97",1));
            stereoGain.addListener(
                    (observable, oldValue, newValue) -> {
                        DataModel.getInstance().changeAppData("97",1,newValue.intValue());
                        // The listener also refreshes the text. A change made through the property
                        // itself, such as a binding, skips setStereoGain's clamp but still updates
                        // the text. For example, -1250 is shown as "-12.5".
                        setStereoGainText(String.format("%.1f",getStereoGain()/100.0));
                    }
            );
        }
        return stereoGain;
    }
    public void setStereoGain(int newStereoGain){
        // ensure -96.00dB ~ 18.00dB
        newStereoGain = Math.max(Math.min(newStereoGain,1800),-9600);
        // The clamp runs before the set, so values passed in here reach the listener already
        // inside -9600..1800. For example, 2500 is stored as 1800.
        stereoGainProperty().set(newStereoGain);
        // Needed in addition to the listener because the listener does not fire when the value is
        // unchanged. A call with the current gain still resets the text, for example from "6.50"
        // back to "6.5".
        setStereoGainText(String.format("%.1f",getStereoGain()/100.0));
    }
    public int getStereoGain(){
        return stereoGainProperty().get();
    }
    // text
    private StringProperty stereoGainText;
    public StringProperty stereoGainTextProperty(){
        if(stereoGainText == null){
            // Seeded once with one decimal from the stored hundredths. Later it changes only
            // through its setter or the gain listener.
            stereoGainText = new SimpleStringProperty(String.format("%.1f",getStereoGain()/100.0));
        }
        return stereoGainText;
    }
    public void setStereoGainText(String gainText){
        stereoGainTextProperty().set(gainText);
    }
    public String getStereoGainText(){
        return stereoGainTextProperty().get();
    }
    /**
     * The user types dB and the value is multiplied by 100, then rounded to the nearest whole
     * number. For example, "6.5" becomes 650, and "2.3" becomes 230 even though the double
     * product is slightly below 230. Because the text has one decimal, hundredths typed by the
     * user are only partly kept: "1.27" is stored as 127 but shown as "1.3". Input that does not
     * parse leaves the gain unchanged and restores the text.
     */
    public void confirmStereoGain(){
        try {
            // An empty or unparseable text throws here, so the gain stays as it was. Exponent
            // forms parse, for example " -3e0 " gives -3.0, which is -300 after scaling.
            double stereoGainDouble = Double.parseDouble(getStereoGainText());
            stereoGainDouble *= 100.0;
            int stereoGain = (int)Math.round(stereoGainDouble);
            // ensure -96.00dB ~ 18.00dB
            stereoGain = Math.max(Math.min(stereoGain,1800),-9600);
            setStereoGain(stereoGain);
        }catch (NumberFormatException ignore){}
        setStereoGainText(String.format("%.1f",getStereoGain()/100.0));
    }

    // Mono
    private IntegerProperty monoGain;
    public IntegerProperty monoGainProperty(){
        if(monoGain == null){
            // Slot 1 of app "9a", in the same hundredths-of-a-dB form as the stereo gain and
            // loaded without clamping.
            monoGain = new SimpleIntegerProperty(DataModel.getInstance().getAppData("9a",1));
            monoGain.addListener(
                    (observable, oldValue, newValue) -> {
                        DataModel.getInstance().changeAppData("9a",1,newValue.intValue());
                        // Keeps the text in step when the property is changed directly, bypassing
                        // setMonoGain's clamp.
                        setMonoGainText(String.format("%.1f",getMonoGain()/100.0));
                    }
            );
        }
        return monoGain;
    }
    public void setMonoGain(int newMonoGain){
        // ensure -96.00dB ~ 18.00dB
        newMonoGain = Math.max(Math.min(newMonoGain,1800),-9600);
        // The clamp runs before the set, so -10000 is stored as -9600 and shown as "-96.0".
        monoGainProperty().set(newMonoGain);
        // Refreshes the text even when the gain is unchanged, because the listener does not fire
        // in that case.
        setMonoGainText(String.format("%.1f",getMonoGain()/100.0));
    }
    public int getMonoGain(){
        return monoGainProperty().get();
    }
    // text
    private StringProperty monoGainText;
    public StringProperty monoGainTextProperty(){
        if(monoGainText == null){
            // Seeded with one decimal from the stored hundredths. For example, 350 shows as "3.5".
            monoGainText = new SimpleStringProperty(String.format("%.1f",getMonoGain()/100.0));
        }
        return monoGainText;
    }
    public void setMonoGainText(String gainText){
        monoGainTextProperty().set(gainText);
    }
    public String getMonoGainText(){
        return monoGainTextProperty().get();
    }
    /**
     * The text in dB is scaled by 100 and rounded before clamping, so "20" becomes 2000 and is
     * then clamped to 1800.
     */
    public void confirmMonoGain(){
        try {
            // An empty or unparseable text throws here, and the gain keeps its old value.
            double monoGainDouble = Double.parseDouble(getMonoGainText());
            monoGainDouble *= 100.0;
            int monoGain = (int)Math.round(monoGainDouble);
            // ensure -96.00dB ~ 18.00dB
            monoGain = Math.max(Math.min(monoGain,1800),-9600);
            // For example, "-4.25" gives -425, which is within range and stored as is, then shown
            // as "-4.3".
            setMonoGain(monoGain);
        }catch (NumberFormatException ignore){}
        setMonoGainText(String.format("%.1f",getMonoGain()/100.0));
    }
    //endregion





    public void initModel(){
        // Left/Right Swap
        setLRSwapEnable(DataModel.getInstance().getAppData("09",7) == 1);
        // Noise Suppression
        setNsEnable(DataModel.getInstance().getAppData("81",0) == 1);
        // Each setter below loads a value from DataModel into the property. If the property
        // already held a different value, its listener writes the new value back through
        // changeAppData. The numeric setters also overwrite their text mirrors, so typed text that
        // was never confirmed is lost.
        setRatio(DataModel.getInstance().getAppData("81",2));
        // Converts hundredths to dB the same way the threshold property does on creation. For
        // example, a stored -4500 becomes -45.0 and is shown as "-45.00".
        setNsThreshold(DataModel.getInstance().getAppData("81",1)/100.0);
        setAttack(DataModel.getInstance().getAppData("81",3));
        setRelease(DataModel.getInstance().getAppData("81",4));
        // Virtual Bass
        setVirtualBassEnable(DataModel.getInstance().getAppData("83",0) == 1);
        setVbFrequency(DataModel.getInstance().getAppData("83",1));
        setVbIntensity(DataModel.getInstance().getAppData("83",2));
        setVbBassEnhanced(DataModel.getInstance().getAppData("83",3) == 1);
        // Virtual 3D
        setV3dEnable(DataModel.getInstance().getAppData("84",0) == 1);
        setV3dIntensity(DataModel.getInstance().getAppData("84",1));
        // Sub Speaker Out
        setStereoGain(DataModel.getInstance().getAppData("97",1));
        setMonoGain(DataModel.getInstance().getAppData("9a",1));
        // Reads slot 1 of app "99". If the value changes, the listener writes it to both slot 0
        // and slot 1.
        setSubPhase(DataModel.getInstance().getAppData("99",1) == 1);


    }
}
