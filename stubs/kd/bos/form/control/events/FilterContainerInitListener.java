// Stand-in for the platform's listener of the filter panel initialisation event.
package kd.bos.form.control.events;

public interface FilterContainerInitListener {

    void filterContainerInit(FilterContainerInitEvent evt);
}
