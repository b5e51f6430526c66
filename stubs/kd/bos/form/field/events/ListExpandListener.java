// Stand-in for the platform's list row expand listener.
package kd.bos.form.field.events;

public interface ListExpandListener {

    void expandClick(ListExpandEvent e);
}
