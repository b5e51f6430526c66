// Stand-in for the platform's event in which list plug-ins decide whether sums load with the first page.
package kd.bos.form.events;

import java.util.EventObject;

public class SumDataLoadOnFirstSetEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean sumDataLoadOnFirst;

    public SumDataLoadOnFirstSetEvent(Object source, boolean sumDataLoadOnFirst) {
        super(source);
        this.sumDataLoadOnFirst = sumDataLoadOnFirst;
    }

    public boolean isSumDataLoadOnFirst() {
        return sumDataLoadOnFirst;
    }

    public void setSumDataLoadOnFirst(boolean sumDataLoadOnFirst) {
        this.sumDataLoadOnFirst = sumDataLoadOnFirst;
    }
}
