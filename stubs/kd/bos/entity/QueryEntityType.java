// Stand-in for the platform's query entity type: a list over a joined query of an edit entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    private String entityName;
    private String editEntityAliasName;

    /** The entity the query's rows are opened with. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** The alias of the edited entity among the query's entities. */
    public String getEditEntityAliasName() {
        return editEntityAliasName;
    }

    public void setEditEntityAliasName(String editEntityAliasName) {
        this.editEntityAliasName = editEntityAliasName;
    }
}
