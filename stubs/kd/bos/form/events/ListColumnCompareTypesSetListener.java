// Stand-in for the platform's listener that may change a list column's compare types and values.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {

    void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent e);
}
