// Stand-in for the platform's operation service: runs an entity's save, delete, disable or enable ("enable" set to 0 or 1) operation through
// the business data writer and answers the serialized operation result.
package kd.bos.mvc.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationService;

public class OperationServiceImpl implements OperationService {

    @Override
    public String invokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            result.setMessage("no data to operate on");
            return DataEntitySerializer.serializerToString(result);
        }
        DynamicObjectType type = dataEntities[0].getDataEntityType();
        String operationType = EntityMetadataCache.getDataEntityOperations(type.getName()).getType(operationKey);
        List<Object> pks = new ArrayList<>();
        // Writes straight through the data writer, unlike the platform's service, which also runs
        // the operation's validators and service plug-ins around the write.
        if ("save".equals(operationType)) {
            BusinessDataWriter.save(type, dataEntities);
            for (DynamicObject dataEntity : dataEntities) {
                pks.add(dataEntity.getPkValue());
            }
        } else if ("delete".equals(operationType)) {
            for (DynamicObject dataEntity : dataEntities) {
                pks.add(dataEntity.getPkValue());
            }
            BusinessDataWriter.delete(type, pks.toArray());
        } else if ("disable".equals(operationType) || "enable".equals(operationType)) {
            for (DynamicObject dataEntity : dataEntities) {
                dataEntity.set("enable", "disable".equals(operationType) ? "0" : "1");
                pks.add(dataEntity.getPkValue());
            }
            BusinessDataWriter.save(type, dataEntities);
        } else {
            result.setMessage(String.format("entity %s has no save or delete operation %s", type.getName(), operationKey));
            return DataEntitySerializer.serializerToString(result);
        }
        result.setSuccess(true);
        result.setSuccessPkIds(pks);
        return DataEntitySerializer.serializerToString(result);
    }
}
