// Stand-in for the platform's operation service interface: runs an entity's operation on data objects.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public interface OperationService {

    /** Runs the operation of that key on the objects; the answer is the serialized OperationResult. */
    String invokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option);
}
