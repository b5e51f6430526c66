/*
 * One sort entry in the mobile filter-sort control. initProperties must run after setEntityType
 * and setFieldName: it resolves the FilterField, from which isBlackField, the entry entity and any
 * missing caption are derived. createColumn then builds the client map with type sort. Until
 * initProperties runs, filterField is null and entryEntity is the empty string.
 */
package kd.bos.filter.mcontrol;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.control.Control;
import kd.bos.list.ControlContext;

/**
 * 移动端排序列：按实体字段排序的一项，随过滤排序控件发给客户端。
 */
public class MobSortColumn extends Control {

    private String fieldName;
    private LocaleString caption;
    /**
     * The empty string until initProperties copies the resolved field's entity key.
     */
    private String entryEntity = "";
    private MainEntityType entityType;
    private ControlContext context;
    private FilterField filterField;

    @SimplePropertyAttribute
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @SimplePropertyAttribute
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /**
     * 字段所在分录
     */
    public String getEntryEntity() {
        return entryEntity;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setContext(ControlContext context) {
        this.context = context;
    }

    /**
     * 排序字段；实体上没有该字段时为null
     */
    public FilterField getFilterField() {
        return filterField;
    }

    /**
     * 按实体解析排序字段、所在分录与标题
     */
    public void initProperties() {
        // Returns null when the entity has no such field; entryEntity and caption are then left
        // unchanged.
        filterField = FilterField.create(entityType, fieldName);
        if (filterField != null) {
            entryEntity = filterField.getEntityKey();
            // A caption that is already set wins; only a null caption falls back to the field's
            // own caption.
            if (caption == null) {
                caption = filterField.getCaption();
            }
        }
    }

    /**
     * 不能排序的字段：实体上没有该字段
     */
    public boolean isBlackField() {
        return filterField == null;
    }

    /**
     * 把排序字段登记到过滤对象的字段中，排序时按字段名找到其完整路径
     */
    public void addFilterFields(Map<String, FilterField> allFilterFields) {
        // Any existing entry under the same field name is replaced.
        allFilterFields.put(fieldName, filterField);
    }

    /**
     * 客户端的排序列
     */
    public Map<String, Object> createColumn() {
        Map<String, Object> map = new HashMap<>();
        map.put("entryEntity", entryEntity);
        map.put("type", "sort");
        map.put("fieldCaption", caption);
        map.put("fieldName", fieldName);
        return map;
    }
}
