// Stand-in for the platform's grid row click listener.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent evt) {
    }

    default void entryRowDoubleClick(RowClickEvent evt) {
    }
}
