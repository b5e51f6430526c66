// Stand-in for the platform's entity/entry descriptor: its key, its parent's key and its pk field.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

import java.util.Objects;

public class EntryEntityDto {

    private String key;
    private String parentKey;
    private String pkFieldName;
    private LocaleString name;
    private boolean selected;

    public EntryEntityDto() {
    }

    public EntryEntityDto(String key) {
        this.key = key;
    }

    public EntryEntityDto(EntryEntityDto other) {
        this(other.key, other.parentKey, other.pkFieldName);
    }

    public EntryEntityDto(String key, String parentKey, String pkFieldName) {
        this.key = key;
        this.parentKey = parentKey;
        this.pkFieldName = pkFieldName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The key of the entity holding this one, blank for the main entity. */
    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    /** The full name of the pk field ("id", "entryentity.id"). */
    public String getPkFieldName() {
        return pkFieldName;
    }

    public void setPkFieldName(String pkFieldName) {
        this.pkFieldName = pkFieldName;
    }

    /** The caption shown for the entity on a filter panel, or null. */
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** Whether a filter panel shows this entity as the chosen one. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntryEntityDto && Objects.equals(key, ((EntryEntityDto) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
