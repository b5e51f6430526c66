// Stand-in for the platform's result of a dimension permission check: all dimension objects, or the listed ones.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

public class HasPermDimObjResult {

    private final boolean allDimObjPerm;
    private final List<Long> hasPermDimObjs;

    public HasPermDimObjResult(boolean allDimObjPerm, List<Long> hasPermDimObjs) {
        this.allDimObjPerm = allDimObjPerm;
        this.hasPermDimObjs = hasPermDimObjs == null ? new ArrayList<>() : hasPermDimObjs;
    }

    /** Whether the user may use every dimension object (org). */
    public boolean hasAllDimObjPerm() {
        return allDimObjPerm;
    }

    /** The dimension objects (org ids) the user may use, when not all. */
    public List<Long> getHasPermDimObjs() {
        return hasPermDimObjs;
    }
}
