// Stand-in for the platform's compare type constants: the ids of the filter metadata's compare types.
package kd.bos.entity.filter;

public enum CompareTypeEnum {

    EQUAL("67"),
    NOTEQUAL("83"),
    LIKE("59"),
    NOTLIKE("58"),
    STARTWITH("60"),
    ENDWITH("211"),
    ISNULL("37"),
    ISNOTNULL("9"),
    IN("17"),
    NOTIN("18"),
    GREATER("10"),
    GREATEROREQUAL("13"),
    LESS("51"),
    LESSOREQUAL("63"),
    BETWEEN("92"),
    TODAY("24");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    /** The compare type id (see FilterMetadata). */
    public String getId() {
        return id;
    }

    /** The compare type of {@link FilterMetadata} with this id. */
    public CompareType getCompareType() {
        return FilterMetadata.get().getCompareType(id);
    }
}
