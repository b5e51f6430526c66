// Stand-in for the platform's delete operation.
package kd.bos.entity.operate;

import kd.bos.form.operate.AbstractOperate;

public class Delete extends AbstractOperate {

    public Delete(String operateKey) {
        super(operateKey, "delete");
    }
}
