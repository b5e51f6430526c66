// Stand-in for the platform's design-time field metadata: a field of an entity by its key.
package kd.bos.metadata.entity.commonfield;

public class Field<T extends Field<T>> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
