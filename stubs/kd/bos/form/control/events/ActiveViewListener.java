// Stand-in for the platform's active-view listener.
package kd.bos.form.control.events;

public interface ActiveViewListener {

    void activeView(ActiveViewEvent e);
}
