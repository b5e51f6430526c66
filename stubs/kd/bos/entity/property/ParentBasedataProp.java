// Stand-in for the platform's parent field property of a tree basedata: a group field whose group entity is its own entity; long numbers join the numbers of the path with its delimiter.
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {

    private final String longNumberDLM = ".";

    public String getLongNumberDLM() {
        return longNumberDLM;
    }
}
