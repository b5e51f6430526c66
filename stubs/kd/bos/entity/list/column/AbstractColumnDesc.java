// Stand-in for the platform's column description of a list query: how one column's cell value is
// taken from a row that the query read.
package kd.bos.entity.list.column;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.option.ListUserOption;

public abstract class AbstractColumnDesc {

    private final String key;
    private final String fieldName;
    private final IDataEntityProperty srcFieldProp;
    private ListUserOption listUserOption;
    private FormatObject userFormat;
    private Map<String, Object> formatParams = new HashMap<>();

    protected AbstractColumnDesc(String key, String fieldName, IDataEntityProperty srcFieldProp) {
        this.key = key;
        this.fieldName = fieldName;
        this.srcFieldProp = srcFieldProp;
    }

    /** The column's key in the grid. */
    public String getKey() {
        return key;
    }

    /** The query field the column reads; null for a column computed from other fields. */
    public String getFieldName() {
        return fieldName;
    }

    /** The entity property the column shows; null for a computed column. */
    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }

    /** The user's list options the column is shown with. */
    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    /** The user's format settings (null: the platform's formats). */
    public FormatObject getUserFormat() {
        return userFormat;
    }

    public void setUserFormat(FormatObject userFormat) {
        this.userFormat = userFormat;
    }

    /** Named switches of the formatting ("columntype", "ismaterialprecisionenable" ...), never null. */
    public Map<String, Object> getFormatParams() {
        return formatParams;
    }

    public void setFormatParams(Map<String, Object> formatParams) {
        this.formatParams = formatParams == null ? new HashMap<>() : formatParams;
    }

    /** The cell value of the row: the row's value of the column's field (null if the row lacks it). */
    public Object getValue(DynamicObject rowData) {
        String name = fieldName != null ? fieldName : key;
        if (rowData == null || name == null || !rowData.containsProperty(name)) {
            return null;
        }
        return rowData.get(name);
    }
}
