// Stand-in for the platform's design-time control metadata of a form: a control by its key.
package kd.bos.metadata.form;

public class ControlAp<T extends ControlAp<T>> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
