// Stand-in for the platform's report type builder: the row type of a report's columns, whose
// properties the columns then show (a column of the form entity's field takes that field).
package kd.bos.mvc.report;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.ReportColumn;

public class ReportPropUtil {

    private ReportPropUtil() {
    }

    /** The row type: "fseq", then a property for each column, which the column is given. */
    public static DynamicObjectType createReportType(DynamicObjectType entityType, List<ReportColumn> columns) {
        DynamicObjectType type = new DynamicObjectType("report");
        type.registerProperty(new DynamicProperty("fseq", Integer.class));
        for (ReportColumn column : columns) {
            DynamicProperty own = entityType == null ? null : entityType.getProperty(column.getFieldKey());
            DynamicProperty property = own != null ? own.copy() : createProperty(column);
            type.registerProperty(property);
            column.setFieldProperty(property);
        }
        return type;
    }

    private static DynamicProperty createProperty(ReportColumn column) {
        String fieldType = column.getFieldType() == null ? "text" : column.getFieldType();
        DynamicProperty property;
        if ("decimal".equals(fieldType) || "amount".equals(fieldType) || "qty".equals(fieldType)) {
            property = new DecimalProp();
        } else if ("integer".equals(fieldType)) {
            property = new IntegerProp();
        } else if ("date".equals(fieldType)) {
            property = new DateProp();
        } else if ("datetime".equals(fieldType)) {
            property = new DateTimeProp();
        } else if ("basedata".equals(fieldType) && column.getEntityId() != null) {
            BasedataProp basedata = new BasedataProp();
            basedata.setBaseEntityId(column.getEntityId());
            property = basedata;
        } else {
            property = new TextProp();
        }
        property.setName(column.getFieldKey());
        property.setDisplayName(column.getCaption() == null ? new LocaleString(column.getFieldKey()) : column.getCaption());
        return property;
    }
}
