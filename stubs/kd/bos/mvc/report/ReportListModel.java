// Stand-in for the platform's report list model (created by name): creates the report's data plug-in,
// runs its query, keeps the rows in the report cache for the page, and answers the row count, pages
// (of a tree report: the children of a parent), the header filter, the sort and the sums over them.
package kd.bos.mvc.report;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.report.AbstractReportListModel;

public class ReportListModel extends AbstractReportListModel {

    /** Rows of a page asked for with no length. */
    private static final int PAGE_ROWS = 200;
    /** The data set fields of a tree report's rows: the row's id and its parent's ("0" at the top). */
    private static final String ROW_ID = "rowid";
    private static final String PARENT_ID = "pid";

    private boolean typed;

    private IReportCache cache() {
        return ReportCacheManager.getInstance().getCache();
    }

    /** The leaf columns, each given its property of the report's row type (once per model). */
    @Override
    public List<AbstractReportColumn> getColumns() {
        if (!typed) {
            typed = true;
            ReportPropUtil.createReportType(getEntityType(), leaves(super.getColumns()));
        }
        return super.getColumns();
    }

    private static List<ReportColumn> leaves(List<AbstractReportColumn> columns) {
        List<ReportColumn> leaves = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumnGroup) {
                leaves.addAll(leaves(((ReportColumnGroup) column).getChildren()));
            } else if (column instanceof ReportColumn) {
                leaves.add((ReportColumn) column);
            }
        }
        return leaves;
    }

    @Override
    public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
        cache().setReportTaskParam(getPageId(), getCtrlId(), new ReportTaskParam(getPluginClassName()));
        cache().setOtherQueryParam(getPageId(), selectedObj);
        query(queryParam, selectedObj);
    }

    /** Queries again with the page's cached parameter (its sort and header filter as they are now). */
    @Override
    public void refresh() {
        query(getReportQueryParam(), getOtherQueryParam());
    }

    @Override
    public void close() {
        cache().setReportTaskResult(getPageId(), getCtrlId(), null);
    }

    private void query(ReportQueryParam queryParam, Object selectedObj) {
        queryParam.setFormId(getView() == null ? null : getView().getFormShowParameter().getFormId());
        AbstractReportListDataPlugin plugin;
        try {
            plugin = TypesContainer.createInstance(getPluginClassName());
            set(plugin, "queryParam", queryParam);
            set(plugin, "selectedObj", selectedObj);
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new KDException(e, BosErrorCode.reportPluginInitError, "report plug-in " + getPluginClassName() + ": " + e);
        }
        List<ReportColumn> columns = leaves(getColumns());
        DynamicObjectType rowType = ReportPropUtil.createReportType(getEntityType(), copies(columns));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        try (DataSet dataSet = plugin.query(queryParam, selectedObj)) {
            Set<String> fields = new HashSet<>();
            for (kd.bos.algo.Field field : dataSet.getRowMeta().getFields()) {
                fields.add(field.getName().toLowerCase());
            }
            for (String treeField : new String[] {ROW_ID, PARENT_ID}) {
                if (fields.contains(treeField)) {
                    rowType.registerProperty(new DynamicProperty(treeField, String.class));
                }
            }
            for (Row row : dataSet) {
                DynamicObject object = rowType.createInstance();
                for (IDataEntityProperty property : rowType.getProperties()) {
                    if (fields.contains(property.getName().toLowerCase())) {
                        Object value = row.get(property.getName());
                        object.set(property, value instanceof Number && !(property instanceof BasedataProp)
                                && (ROW_ID.equals(property.getName()) || PARENT_ID.equals(property.getName())) ? value.toString() : value);
                    }
                }
                rows.add(object);
            }
        } catch (KDException e) {
            throw e;
        } catch (Throwable e) {
            throw new KDException(e, BosErrorCode.reportQueryError, "报表查询错误：" + e.getMessage() + "。");
        }
        BusinessDataReader.loadRefence(rows.toArray(new DynamicObject[0]), rowType);
        DynamicObjectCollection shown = new DynamicObjectCollection(rowType, null);
        for (DynamicObject row : rows) {
            if (matches(row, queryParam.getFilter().getTableHeadFilterItems())) {
                shown.add(row);
            }
        }
        sort(shown, queryParam.getSortInfo());
        int seq = 1;
        for (DynamicObject row : shown) {
            row.set("fseq", seq++);
        }
        ReportTaskResult result = queryParam.byBatchInfo().isLargeData() ? new ReportByBatchTaskResult() : new ReportTaskResult();
        result.setRows(shown);
        result.setReportColumnList(columns);
        cache().setReportTaskResult(getPageId(), getCtrlId(), result);
    }

    private static List<ReportColumn> copies(List<ReportColumn> columns) {
        List<ReportColumn> copies = new ArrayList<>();
        for (ReportColumn column : columns) {
            ReportColumn copy = new ReportColumn();
            copy.setFieldKey(column.getFieldKey());
            copy.setFieldType(column.getFieldType());
            copy.setEntityId(column.getEntityId());
            copy.setCaption(column.getCaption());
            copies.add(copy);
        }
        return copies;
    }

    private static void set(AbstractReportListDataPlugin plugin, String name, Object value) throws ReflectiveOperationException {
        Field field = AbstractReportListDataPlugin.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(plugin, value);
    }

    /** Sorts by "field asc|desc"; a field the rows do not have is refused. */
    private void sort(DynamicObjectCollection rows, String sortInfo) {
        if (sortInfo == null || sortInfo.trim().isEmpty()) {
            return;
        }
        String[] parts = sortInfo.trim().split("\\s+");
        if (rows.getDynamicObjectType().getProperty(parts[0]) == null) {
            throw new KDException(BosErrorCode.fieldNotExist, getEntityType() == null ? getCtrlId() : getEntityType().getName(), parts[0]);
        }
        Comparator<DynamicObject> order = Comparator.comparing(row -> comparable(row.get(parts[0])),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        rows.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
    }

    @SuppressWarnings({"rawtypes"})
    private static Comparable comparable(Object value) {
        if (value instanceof DynamicObject) {
            Object name = ((DynamicObject) value).getDynamicObjectType().getProperty("name") != null ? ((DynamicObject) value).get("name") : null;
            return name == null ? String.valueOf(((DynamicObject) value).getPkValue()) : name.toString();
        }
        return value instanceof Comparable ? (Comparable) value : value == null ? null : value.toString();
    }

    /** Whether the row meets every header filter item (compare type ids of the filter metadata). */
    private boolean matches(DynamicObject row, List<FilterItemInfo> items) {
        for (FilterItemInfo item : items) {
            if (row.getDynamicObjectType().getProperty(item.getPropName()) == null) {
                throw new KDException(BosErrorCode.fieldNotExist, getEntityType() == null ? getCtrlId() : getEntityType().getName(), item.getPropName());
            }
            Object value = comparable(row.get(item.getPropName()));
            String text = value == null ? "" : value.toString();
            Object wanted = item.getValue();
            String wantedText = String.valueOf(wanted);
            boolean match;
            switch (item.getCompareType()) {
                case "67": match = compare(value, wantedText) == 0; break;
                case "83": match = compare(value, wantedText) != 0; break;
                case "59": match = text.contains(wantedText); break;
                case "58": match = !text.contains(wantedText); break;
                case "60": match = text.startsWith(wantedText); break;
                case "211": match = text.endsWith(wantedText); break;
                case "17": match = values(wanted).contains(text); break;
                case "18": match = !values(wanted).contains(text); break;
                case "10": match = value != null && compare(value, wantedText) > 0; break;
                case "13": match = value != null && compare(value, wantedText) >= 0; break;
                case "51": match = value != null && compare(value, wantedText) < 0; break;
                case "63": match = value != null && compare(value, wantedText) <= 0; break;
                case "37": match = text.isEmpty(); break;
                case "9": match = !text.isEmpty(); break;
                default: throw new KDException(BosErrorCode.systemError, "unknown compare type " + item.getCompareType());
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> values(Object wanted) {
        Set<String> values = new HashSet<>();
        if (wanted instanceof Collection) {
            for (Object value : (Collection<?>) wanted) {
                values.add(String.valueOf(value));
            }
        } else {
            values.add(String.valueOf(wanted));
        }
        return values;
    }

    /** A number compares as a number, anything else as text. */
    private static int compare(Object value, String wanted) {
        if (value instanceof Number) {
            try {
                return new BigDecimal(value.toString()).compareTo(new BigDecimal(wanted));
            } catch (NumberFormatException e) {
                return value.toString().compareTo(wanted);
            }
        }
        return (value == null ? "" : value.toString()).compareTo(wanted);
    }

    private DynamicObjectCollection rows() {
        ReportTaskResult result = getReportTaskResult();
        return result == null || result.getRows() == null ? new DynamicObjectCollection(null, null) : result.getRows();
    }

    @Override
    public ReportTaskResult getReportTaskResult() {
        return cache().getReportTaskResult(getPageId(), getCtrlId());
    }

    @Override
    public int getRowCount() {
        return rows().size();
    }

    @Override
    public DynamicObject getRowData(int index) {
        return rows().get(index);
    }

    @Override
    public DynamicObjectCollection getRowData(int start, int length) {
        return getRowData(start, length, null);
    }

    /** The rows from start (the first page when length is 0); of a tree report, those of the parent. */
    @Override
    public DynamicObjectCollection getRowData(int start, int length, String parentId) {
        DynamicObjectCollection all = rows();
        List<DynamicObject> candidates = new ArrayList<>();
        for (DynamicObject row : all) {
            if (parentId == null || parentId.equals(row.get(PARENT_ID))) {
                candidates.add(row);
            }
        }
        int end = Math.min(candidates.size(), start + (length > 0 ? length : PAGE_ROWS));
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = Math.max(start, 0); i < end; i++) {
            page.add(candidates.get(i));
        }
        return page;
    }

    @Override
    public String getResultId() {
        return getPageId() + "." + getCtrlId();
    }

    /** The total of each summed decimal column over the report's rows (a tree report's top rows). */
    @Override
    public Map<String, Object> getSummaryValueMap() {
        Map<String, Object> sums = new LinkedHashMap<>();
        boolean tree = getReportQueryParam() != null && getReportQueryParam().isTreeReportList();
        for (ReportColumn column : leaves(super.getColumns())) {
            if (column instanceof DecimalReportColumn && ((DecimalReportColumn) column).getSummary() == 1) {
                BigDecimal sum = BigDecimal.ZERO;
                for (DynamicObject row : rows()) {
                    Object value = row.get(column.getFieldKey());
                    if (value != null && (!tree || "0".equals(row.get(PARENT_ID)))) {
                        sum = sum.add(new BigDecimal(value.toString()));
                    }
                }
                sums.put(column.getFieldKey(), sum);
            }
        }
        return sums;
    }

    /** The totals with their columns' scale. */
    @Override
    public Map<String, Object> formatSummaryValue() {
        Map<String, Object> formatted = new HashMap<>();
        Map<String, Object> sums = getSummaryValueMap();
        for (ReportColumn column : leaves(super.getColumns())) {
            if (sums.containsKey(column.getFieldKey())) {
                formatted.put(column.getFieldKey(), ((BigDecimal) sums.get(column.getFieldKey()))
                        .setScale(((DecimalReportColumn) column).getScale(), RoundingMode.HALF_UP).toPlainString());
            }
        }
        return formatted;
    }

    /** The rows are exported as they were read. */
    @Override
    public void preProcessExportData(List<AbstractReportColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
    }

    @Override
    public ReportQueryParam getReportQueryParam() {
        return cache().getReportQueryParam(getPageId());
    }

    @Override
    public Object getOtherQueryParam() {
        return cache().getOtherQueryParam(cache().getReportTaskParam(getPageId(), getCtrlId()), getPageId());
    }
}
