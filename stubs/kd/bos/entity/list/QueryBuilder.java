// Stand-in for the platform's list query builder: what a list data provider's last query selected,
// ordered by and summed.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;

public class QueryBuilder {

    private String selectFields;
    private String orderBys;
    private List<ListField> visibleSelectFieldList = new ArrayList<>();
    private List<ListField> sumFields = new ArrayList<>();
    private DynamicObjectType returnEntityType;

    /** The selected query fields, comma separated; null before the first query. */
    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    /** The order by of the query ("billno asc,id desc"), blank when unordered. */
    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    /** The list fields of the visible columns, in column order. */
    public List<ListField> getVisibleSelectFieldList() {
        return visibleSelectFieldList;
    }

    public void setVisibleSelectFieldList(List<ListField> visibleSelectFieldList) {
        this.visibleSelectFieldList = visibleSelectFieldList == null ? new ArrayList<>() : visibleSelectFieldList;
    }

    /** The list fields summed by the query (summary type SUM); empty when the list has no total row. */
    public List<ListField> getSumFields() {
        return sumFields;
    }

    public void setSumFields(List<ListField> sumFields) {
        this.sumFields = sumFields == null ? new ArrayList<>() : sumFields;
    }

    /** The type of the rows the last query returned (its properties are the select fields); null before the first query. */
    public DynamicObjectType getReturnEntityType() {
        return returnEntityType;
    }

    public void setReturnEntityType(DynamicObjectType returnEntityType) {
        this.returnEntityType = returnEntityType;
    }
}
