/*
 * Streams a DataSet out as pages of DynamicObjectCollection for export. Each getRowData call
 * builds a report entity type from the columns through the report proxy and maps DataSet fields to
 * its properties. It then copies row values, numbers rows in fseq, loads references and hands the
 * page to report plugins. The DataSet is consumed forward only, and readCount accumulates across
 * calls to enforce MAX_EXPORT_DATASIZE. isLast and isExceededExportLimit read the state that
 * getRowData leaves behind.
 */
package kd.bos.report.export;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.ReportViewPluginProxy;

public class ExportDataFromDataSet implements ExportDataProvider {
    /**
     * Protected so a subclass can swap in another DataSet. getRowData reads this field directly,
     * while isLast goes through getDataSet().
     */
    protected DataSet dataSet;
    private MainEntityType entityType;
    private String pageId;
    private String ctrlId;
    private List<ReportColumn> columns;
    /**
     * Running total of rows handed out over all getRowData calls. This class never resets it, and
     * it is independent of the startIndex callers pass.
     */
    private int readCount = 0;
    /**
     * Set only at the end of getRowData: true once the limit is reached while the DataSet still
     * has rows.
     */
    private boolean isExceededExportLimit = false;
    private ReportList reportList;
    private String sheetName;
    private static final Log log = LogFactory.getLog(ExportDataFromDataSet.class);

    public DataSet getDataSet() {
        return this.dataSet;
    }

    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCtrlId() {
        return this.ctrlId;
    }

    @Override
    public String getSheetName() {
        return sheetName;
    }

    /**
     * A blank name becomes "sheet1".
     */
    public void setSheetName(String sheetName) {
        if (StringUtils.isBlank(sheetName)) {
            this.sheetName = "sheet1";
        } else {
            this.sheetName = sheetName;
        }
    }

    public ExportDataFromDataSet(DataSet dataSet, String sheetName, MainEntityType entityType, List<ReportColumn> columns,
        String pageId, String ctrlId, ReportList reportList) {
        this.dataSet = dataSet;
        setSheetName(sheetName);
        this.entityType = entityType;
        this.columns = columns;
        this.pageId = pageId;
        this.ctrlId = ctrlId;
        this.reportList = reportList;
    }

    @Override
    public DynamicObjectCollection getRowData(int startIndex, int length) {
        try {
            // The item type is rebuilt on every page by invoking the proxy's method with a null
            // target.
            DynamicObjectType itemType = (DynamicObjectType)this.reportList.getReportListProxy().getReportPropUtil_createReportType()
                .invoke(null, entityType, columns);
            // The column-to-property map is rebuilt per call from the current DataSet's row meta.
            List<Tuple<String, IDataEntityProperty>> propMap = buildPropMap(this.columns, dataSet, itemType);
            DynamicObjectCollection rowData = new DynamicObjectCollection(itemType, null);
            // fseq is 1-based from startIndex: startIndex 0 numbers rows 1, 2, and so on, while
            // startIndex 500 starts at 501.
            int seq = startIndex + 1;
            // Stops early when the DataSet runs out, so the result may be shorter than length or
            // empty.
            // Rows past the export limit are cut off.
            for (int start = 0; start < length && readCount + start < ReportExportConstants.MAX_EXPORT_DATASIZE
                && dataSet.hasNext(); ++start) {
                Row row = dataSet.next();
                DynamicObject obj = toDynamicObjectByColumns(row, itemType, propMap);
                obj.set("fseq", seq++);
                rowData.add(obj);
            }
            // References are loaded for the whole page at once, before plugins see it.
            BusinessDataReader.loadRefence(rowData.toArray(new DynamicObject[0]), itemType);
            processRowData(rowData);
            // The count is taken after plugin processing, so rows a plugin adds or removes change
            // it.
            this.readCount += rowData.size();
            // Once the limit is reached with rows left, isLast ends the export.
            this.isExceededExportLimit = readCount >= ReportExportConstants.MAX_EXPORT_DATASIZE && dataSet.hasNext();
            return rowData;
        } catch (Exception e) {
            log.error(e);
            // Any failure, including one from a plugin, is logged and rethrown as a systemError
            // KDException.
            throw new KDException(e, BosErrorCode.systemError, new Object[] {e.getMessage()});
        }
    }

    @Override
    public boolean isLast(int currentCount) {
        // Goes through getDataSet() so an overriding subclass can move to another data source
        // before hasNext is checked.
        return this.isExceededExportLimit || !(getDataSet().hasNext());
    }

    @Override
    public int getRowCount() {
        // While rows remain the true total is unknown, so 1000000 is added to the rows read. For
        // example, 300 read with more left gives 1000300. The value is exact only once the DataSet
        // is drained.
        if (dataSet.hasNext()) {
            return this.readCount + 1000000;
        }
        return this.readCount;
    }

    @Override
    public boolean isExceededExportLimit() {
        return this.isExceededExportLimit;
    }

    @Override
    public boolean isWriteFileByRedis(){
        // Export from a DataSet never writes its file through Redis.
        return false;
    }

    /**
     * Each column is matched, case-insensitively, to the DataSet field named by its date index, or
     * by its field key when there is no date index. Columns with no matching field or no property
     * in dt are skipped. Basedata properties are replaced by their reference id property, so the
     * raw id is stored and loadRefence can fill in the object.
     */
    private List<Tuple<String, IDataEntityProperty>> buildPropMap(List<ReportColumn> columns, DataSet dataSet,
        DynamicObjectType dt) {
        Field[] fields = dataSet.getRowMeta().getFields();
        Set<String> columnDataSet = new HashSet<>(fields.length);
        for (Field field : fields) {
            columnDataSet.add(field.getName().toLowerCase());
        }
        List<Tuple<String, IDataEntityProperty>> propMap = new ArrayList<>(this.columns.size());
        for (ReportColumn column : columns) {
            String key = column.getDateIndex() == null ? column.getFieldKey() : column.getDateIndex();
            key = key.toLowerCase();
            if (!columnDataSet.contains(key)) {
                continue;
            }
            IDataEntityProperty property = dt.getProperty(column.getFieldKey());
            if (property == null) {
                continue;
            }
            if (property instanceof BasedataProp) {
                property = ((BasedataProp)property).getRefIdProp();
            }
            propMap.add(new Tuple<String, IDataEntityProperty>(key, property));
        }
        return propMap;
    }

    private DynamicObject toDynamicObjectByColumns(Row rowSet, DynamicObjectType itemType,
        List<Tuple<String, IDataEntityProperty>> propMap) {
        // beginInit/endInit bracket the raw setValueFast writes. Null values are skipped, leaving
        // the property at its default.
        DynamicObject obj = new DynamicObject(itemType);
        obj.beginInit();
        for (Tuple<String, IDataEntityProperty> item : propMap) {
            Object value = rowSet.get(item.item1);
            if (value == null) {
                continue;
            }
            item.item2.setValueFast(obj, value);
        }
        obj.endInit();
        return obj;
    }

    private void processRowData(DynamicObjectCollection pageData) {
        // Uses the page's cached query parameter. Plugins run only when the view's plugin proxy is
        // a ReportViewPluginProxy, and they receive the page under ctrlId.
        ReportQueryParam queryParam = this.reportList.getReportCache().getReportQueryParam(this.getPageId());
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.reportList.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).fireProcessRowData(getCtrlId(), pageData, queryParam);
        }
    }
}
