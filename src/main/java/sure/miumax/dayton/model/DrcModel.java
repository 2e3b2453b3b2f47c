/*
 * Models one output's DRC settings as JavaFX properties backed by DataModel slots. Each numeric
 * setting has a value property and a separate text property that the edit field binds to. The
 * value property is created lazily from the stored slot, with a listener that writes every change
 * back through changeAppData. Typed text reaches the value only through a confirm method, which
 * parses, clamps and sets the value, then rewrites the text in its canonical form. initModel
 * reloads all five values from DataModel after the device's blocks have been read.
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
 * One output's dynamic range control, block 98 (Stereo) or 9b (Sub): enable slot 0, threshold
 * slot 7 in hundredths of a dB, ratio slot 10, attack slot 13 and release slot 16. Fields follow
 * the noise suppression group of EffectsModel.
 */
public class DrcModel {
    private final String name;
    /**
     * The block id used for every DataModel read and write of this instance.
     */
    private final String appId;

    public DrcModel(String name, String appId){
        this.name = name;
        this.appId = appId;
    }

    public String getName(){
        return name;
    }

    // enable
    private BooleanProperty enable;
    public BooleanProperty enableProperty(){
        if(enable == null){
            // Only a stored 1 counts as on; any other slot value, including the default 0, reads
            // as off.
            enable = new SimpleBooleanProperty(DataModel.getInstance().getAppData(appId,0)==1);
            // The listener is attached after construction, so the initial value is not sent; it
            // fires only on a real change and sends 1 or 0.
            enable.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData(appId,0,newValue?1:0)
            );
        }
        return enable;
    }
    public void setEnable(boolean isEnable){
        enableProperty().set(isEnable);
    }
    public boolean isEnable(){
        return enableProperty().get();
    }
    // threshold, stored in hundredths
    private DoubleProperty threshold;
    public DoubleProperty thresholdProperty(){
        if(threshold == null){
            // The slot holds hundredths of a dB, so a stored -2050 gives -20.5.
            threshold = new SimpleDoubleProperty(DataModel.getInstance().getAppData(appId,7)/100.0);
            // Rounds back to hundredths: -20.5 is written as -2050, and -20.456 as -2046.
            threshold.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData(appId,7,(int)Math.round(newValue.doubleValue()*100))
            );
        }
        return threshold;
    }
    public void setThreshold(double newThreshold){
        thresholdProperty().set(newThreshold);
        // The 0.0 test also matches -0.0, for which String.format would give "-0.00"; this way the
        // text is always "0.00".
        setThresholdText(getThreshold() == 0.0 ? "0.00" : String.format("%.2f",getThreshold()));
    }
    public double getThreshold(){
        return thresholdProperty().get();
    }
    // threshold for text
    private StringProperty thresholdText;
    public StringProperty thresholdTextProperty(){
        if(thresholdText == null){
            // Building the initial text reads the value, which creates the value property first if
            // needed.
            thresholdText = new SimpleStringProperty(String.format("%.2f",getThreshold()));
        }
        return thresholdText;
    }
    public void setThresholdText(String thresholdText){
        thresholdTextProperty().set(thresholdText);
    }
    public String getThresholdText(){
        return thresholdTextProperty().get();
    }
    /**
     * Clamped to -90.0 through 0.0; text that does not parse is restored.
     */
    public void confirmThreshold(){
        try {
            // Text such as "-" or "." that the field filter lets through fails to parse and falls
            // to the catch, leaving the value unchanged.
            double threshold = Double.parseDouble(getThresholdText());
            // Clamps into -90.0 to 0.0, so -120 becomes -90 and 5 becomes 0.
            threshold = Math.max(Math.min(threshold,0.0),-90.0);
            setThreshold(threshold);
        }catch (NumberFormatException ignore){
        }
        // Runs after success and failure alike, so unparseable text is replaced by the current
        // value.
        setThresholdText(getThreshold() == 0.0 ? "0.00" : String.format("%.2f",getThreshold()));
    }
    // ratio
    private IntegerProperty ratio;
    public IntegerProperty ratioProperty(){
        if(ratio == null){
            // The ratio slot is used as a raw integer, with no scaling.
            ratio = new SimpleIntegerProperty(DataModel.getInstance().getAppData(appId,10));
            ratio.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData(appId,10,newValue.intValue())
            );
        }
        return ratio;
    }
    public void setRatio(int newRatio){
        // Setting an equal value fires no change listener, so no write is sent.
        ratioProperty().set(newRatio);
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
    /**
     * Clamped to 1 through 1000.
     */
    public void confirmRatio(){
        try {
            int ratio = Integer.parseInt(getRatioText());
            // Clamps to 1 through 1000, so 0 becomes 1 and 5000 becomes 1000.
            ratio = Math.max(Math.min(ratio,1000),1);
            setRatio(ratio);
        }catch (NumberFormatException ignore){}
        setRatioText(String.format("%d",getRatio()));
    }
    // attack
    private IntegerProperty attack;
    public IntegerProperty attackProperty(){
        if(attack == null){
            attack = new SimpleIntegerProperty(DataModel.getInstance().getAppData(appId,13));
            attack.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData(appId,13,newValue.intValue())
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
    /**
     * Clamped to 0 through 7500.
     */
    public void confirmAttack(){
        try {
            int attack = Integer.parseInt(getAttackText());
            // The field allows up to 9999, so 9000 is clamped down to 7500.
            attack = Math.max(Math.min(attack,7500),0);
            setAttack(attack);
        }catch (NumberFormatException ignore){}
        setAttackText(String.format("%d",getAttack()));
    }
    // release
    private IntegerProperty release;
    public IntegerProperty releaseProperty(){
        if(release == null){
            release = new SimpleIntegerProperty(DataModel.getInstance().getAppData(appId,16));
            release.addListener(
                    (observable, oldValue, newValue) -> DataModel.getInstance().changeAppData(appId,16,newValue.intValue())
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
    /**
     * Clamped to 0 through 7500, like the attack.
     */
    public void confirmRelease(){
        try {
            int release = Integer.parseInt(getReleaseText());
            // Uses the same 0 to 7500 bounds as the attack.
            release = Math.max(Math.min(release,7500),0);
            setRelease(release);
        }catch (NumberFormatException ignore){}
        setReleaseText(String.format("%d",getRelease()));
    }

    /**
     * Pushes the stored slots into the properties. Any value that differs from the current one
     * fires its listener, and changeAppData only sends a frame while connected. The main window
     * therefore calls this before marking the link connected.
     */
    public void initModel(){
        setEnable(DataModel.getInstance().getAppData(appId,0) == 1);
        // Divides by 100.0 to turn stored hundredths into dB, as thresholdProperty does.
        setThreshold(DataModel.getInstance().getAppData(appId,7)/100.0);
        setRatio(DataModel.getInstance().getAppData(appId,10));
        setAttack(DataModel.getInstance().getAppData(appId,13));
        setRelease(DataModel.getInstance().getAppData(appId,16));
    }
}
