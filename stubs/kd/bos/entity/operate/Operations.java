// Stand-in for the platform's operations of an entity: each operation's key and type ("save", "modify" ...).
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Operations {

    private final List<Map<String, String>> operations = new ArrayList<>();

    /** @param operations the entity's operations: {"key": ..., "type": ...} */
    public Operations(List<Map<String, String>> operations) {
        if (operations != null) {
            this.operations.addAll(operations);
        }
    }

    public List<Map<String, String>> getOperations() {
        return operations;
    }

    /** The key of the entity's save operation, or null when it has none. */
    public String getSave() {
        return getKeyOfType("save");
    }

    /** The key of the first operation of that type, or null. */
    public String getKeyOfType(String type) {
        for (Map<String, String> operation : operations) {
            if (type.equals(operation.get("type"))) {
                return operation.get("key");
            }
        }
        return null;
    }

    /** The type of the operation of that key, or null when the entity has no such operation. */
    public String getType(String key) {
        for (Map<String, String> operation : operations) {
            if (key != null && key.equals(operation.get("key"))) {
                return operation.get("type");
            }
        }
        return null;
    }
}
