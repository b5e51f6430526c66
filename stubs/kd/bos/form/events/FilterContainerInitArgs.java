// Stand-in for the platform's arguments of the filter panel's initialisation, sent to list plug-ins.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    /** @param source the filter panel being initialised */
    public FilterContainerInitArgs(Object source) {
        super(source);
    }
}
