// Stand-in for the platform's before-package-data listener of a list model.
package kd.bos.entity.list.events;

public interface BeforePackageDataListener {

    void beforePackageData(BeforePackageDataEvent e);
}
