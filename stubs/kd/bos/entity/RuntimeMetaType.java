// Stand-in for the platform's runtime metadata kinds.
package kd.bos.entity;

public enum RuntimeMetaType {
    Form(1),
    MobList(2);

    private final int value;

    RuntimeMetaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
