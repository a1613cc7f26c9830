/*
 * Mutable holder for one String, null until setText is called.
 */
package system.optimizer.model;

public class TextValue {
    String text;
    public TextValue(){

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
