// Stand-in for the platform's main entity type: the top entity of a bill or basedata, with its table.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }
}
