// Stand-in for the platform's basedata controller: a plug-in of a basedata entity that adds core
// filters to its lists and F7 lookups.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {

    /** Adds the core filters of the basedata to the event's filters. */
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event);
}
