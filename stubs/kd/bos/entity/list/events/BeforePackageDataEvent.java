// Stand-in for the platform's before-package-data event: the rows of a page read for a list,
// before their cells are formatted; a listener may change them.
package kd.bos.entity.list.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectCollection pageData;

    public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
        super(source);
        this.pageData = pageData;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
