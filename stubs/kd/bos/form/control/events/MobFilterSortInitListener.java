// Stand-in for the platform's mobile filter-sort initialisation listener.
package kd.bos.form.control.events;

public interface MobFilterSortInitListener {

    void mobFilterSortInit(MobFilterSortInitEvent evt);
}
