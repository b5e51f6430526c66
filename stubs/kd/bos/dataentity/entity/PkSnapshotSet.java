// Stand-in for the platform's set of primary key snapshots of one object.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PkSnapshotSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<PkSnapshot> Snapshots = new ArrayList<>();
}
