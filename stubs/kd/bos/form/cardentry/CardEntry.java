// Stand-in for the platform's card entry: an entry shown as cards, whose field controls it holds.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    /** Shows or hides those child fields on a row of the entry, or on every row with row -1. */
    public void setChildVisible(boolean visible, int row, String... keys) {
        getClientProxy().invokeControlMethod(key, "setChildVisible", visible, row, keys);
    }

    /** Enables or locks those child fields on a row of the entry, or on every row with row -1. */
    public void setChildEnable(boolean enable, int row, String... keys) {
        getClientProxy().invokeControlMethod(key, "setChildEnable", enable, row, keys);
    }
}
