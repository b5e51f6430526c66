// Stand-in for the platform's after-bind-data listener.
package kd.bos.form.events;

public interface AfterBindDataListener {

    void afterBindData(AfterBindDataEvent e);
}
