// Stand-in for the platform's label control.
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        getClientProxy().invokeControlMethod(key, "setText", text);
    }
}
