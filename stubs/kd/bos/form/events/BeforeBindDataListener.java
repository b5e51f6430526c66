// Stand-in for the platform's before-bind-data listener.
package kd.bos.form.events;

public interface BeforeBindDataListener {

    void beforeBindData(BeforeBindDataEvent e);
}
