// Stand-in for the platform's flex value formatter: a row's flex value as "dimension:value" texts.
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FlexProp;

public class FlexValueFormatter {

    private final FieldFormatContext context;
    private final String fieldKey;
    private String reportOrgIdField;

    public FlexValueFormatter(FieldFormatContext context, String fieldKey) {
        this.context = context;
        this.fieldKey = fieldKey;
    }

    public void setReportOrgIdField(String reportOrgIdField) {
        this.reportOrgIdField = reportOrgIdField;
    }

    /**
     * The dimensions the row's flex value holds, each "number:value" (a base data value shows its
     * name); "" when the row has none.
     */
    public Object getDisplayValueForReport(DynamicObject row, FlexProp prop, String basePropertyKey) {
        Object value = row.get(prop.getName());
        if (!(value instanceof DynamicObject)) {
            return "";
        }
        DynamicObject flex = (DynamicObject) value;
        MainEntityType flexType = (MainEntityType) prop.getComplexType();
        List<Object> texts = new ArrayList<>();
        for (IDataEntityProperty dimension : flexType.getProperties()) {
            Object dimensionValue = dimension == flexType.getPrimaryKey() ? null : flex.get(dimension.getName());
            if (dimensionValue instanceof DynamicObject) {
                dimensionValue = ((DynamicObject) dimensionValue).get("name");
            }
            if (dimensionValue != null && !"".equals(dimensionValue)) {
                texts.add(dimension.getName() + ":" + dimensionValue);
            }
        }
        return texts.isEmpty() ? "" : texts;
    }
}
