// Stand-in for the platform's set-filter listener: plug-ins change a list's filters and order.
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent e);
}
