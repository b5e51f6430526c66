// Stand-in for the platform's list model: the query behind a list control, created by name. It
// selects the list fields (and the pks the selection needs) of the entity with the filter
// parameter's and the provider's QFilters, orders, pages, counts and sums through the data layer.
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.ApproverListField;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListModelContext;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.SummaryType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.PKColumnDesc;
import kd.bos.entity.list.events.BeforePackageDataEvent;
import kd.bos.entity.list.events.BeforePackageDataListener;
import kd.bos.entity.list.events.CreateColumnDescEvent;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListModel implements IListModel {

    private String entityId;
    private EntityType dataEntityType;
    private String pageId;
    private List<BeforePackageDataListener> beforePackageDataListeners = new ArrayList<>();
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private boolean lookup;
    private ListUserOption listUserOption;
    private int maxReturnData = 10000;
    private IListDataProvider provider = new Provider();
    private ListModelContext listModelContext;
    private List<IRegisterPropertyListener> registerPropertyListeners = new ArrayList<>();
    private List<String> selectFields = new ArrayList<>();
    private List<String> selectFieldsWithNotCompare = new ArrayList<>();
    private boolean defaultOrder = true;
    private String routeKey;
    private String achiveKey;
    private final List<Consumer<CreateColumnDescEvent>> templateTextColumnListeners = new ArrayList<>();
    private final List<Consumer<CreateColumnDescEvent>> operationColumnListeners = new ArrayList<>();
    private boolean needKeyFields;
    private boolean needResum;
    private FilterParameter filterParameter = new FilterParameter();
    private List<ListField> listFields = new ArrayList<>();
    private FieldControlRules fieldControlRules;
    private boolean selectedAllRows;

    /** The model's own data provider: what the last query selected and read. */
    private class Provider implements IListDataProvider {
        private boolean forceSqlQuery;
        private final List<QFilter> qFilters = new ArrayList<>();
        private final QueryBuilder queryBuilder = new QueryBuilder();
        private QueryResult queryResult = new QueryResult(new DynamicObjectCollection(null, null));

        public void setForceSqlQuery(boolean forceSqlQuery) {
            this.forceSqlQuery = forceSqlQuery;
        }

        public boolean isForceSqlQuery() {
            return forceSqlQuery;
        }

        public List<ListField> getPKFields() {
            return EntityTypeUtil.getValidPkFields(dataEntityType, getListFields());
        }

        public List<QFilter> getQFilters() {
            return qFilters;
        }

        public List<ListField> getListFields() {
            return queryFields();
        }

        public QueryBuilder getQueryBuilder() {
            return queryBuilder;
        }

        /** The visible fields the query selects, the pks it adds included (the selection reads rows by them). */
        public List<ListField> getVisibleSelectFieldList() {
            List<ListField> visible = new ArrayList<>();
            for (ListField field : queryFields()) {
                if (field.isVisible()) {
                    visible.add(field);
                }
            }
            return visible;
        }

        public QueryResult getQueryResult() {
            return queryResult;
        }
    }

    /**
     * The list fields plus, for each entity level the list shows (the bill, and an entry when one of
     * its fields is listed), its pk field.
     */
    private List<ListField> queryFields() {
        List<ListField> fields = new ArrayList<>(listFields);
        if (dataEntityType instanceof MainEntityType) {
            for (EntryEntityDto dto : EntityTypeUtil.getEntryEntities((MainEntityType) dataEntityType)) {
                boolean shown = dto.getKey().equals(dataEntityType.getName());
                boolean listed = false;
                for (ListField field : listFields) {
                    listed |= field.getFieldName() != null && field.getFieldName().equalsIgnoreCase(dto.getPkFieldName());
                    shown |= field.getFieldName() != null && field.getFieldName().startsWith(dto.getKey() + ".");
                }
                if (shown && !listed) {
                    fields.add(new ListField(dto.getPkFieldName()));
                }
            }
        }
        return fields;
    }

    private String selectFields() {
        Set<String> names = new LinkedHashSet<>();
        for (ListField field : queryFields()) {
            if (field instanceof DynamicTextListField) {
                for (ListField part : ((DynamicTextListField) field).getListFields()) {
                    names.add(part.getFieldName());
                }
            } else if (!field.isSeq() && !(field instanceof ApproverListField) && StringUtils.isNotBlank(field.getFieldName())) {
                names.add(field.getFieldName());
            }
        }
        if (needKeyFields && dataEntityType instanceof MainEntityType) {
            // the key fields (number, name, bill no, status, type, main org) the selection reads from the rows
            names.addAll(EntityTypeUtil.getKeyFields((MainEntityType) dataEntityType).values());
        }
        names.addAll(selectFields);
        names.addAll(selectFieldsWithNotCompare);
        if (filterParameter.getSelectFields() != null) {
            names.addAll(filterParameter.getSelectFields());
        }
        return String.join(",", names);
    }

    private QFilter[] filters() {
        List<QFilter> filters = new ArrayList<>();
        if (filterParameter.getQFilters() != null) {
            filters.addAll(filterParameter.getQFilters());
        }
        filters.addAll(provider.getQFilters());
        filters.removeIf(f -> f == null);
        return filters.toArray(new QFilter[0]);
    }

    /** The filter parameter's order; with none and the default order on, the pk descending. */
    private String orderBy() {
        String orderBy = filterParameter.getOrderBy();
        if (StringUtils.isBlank(orderBy) && defaultOrder && dataEntityType instanceof MainEntityType) {
            orderBy = ((MainEntityType) dataEntityType).getPrimaryKey().getName() + " desc";
        }
        return orderBy;
    }

    private List<ListField> sumFields() {
        List<ListField> sums = new ArrayList<>();
        for (ListField field : listFields) {
            if (field.getSummary() == SummaryType.SUM.getValue()) {
                sums.add(field);
            }
        }
        return sums;
    }

    /** Runs the query for rows start .. start+limit-1 and keeps what it read. */
    private QueryResult query(int start, int limit) {
        Provider own = provider instanceof Provider ? (Provider) provider : null;
        String select = selectFields();
        QFilter[] filters = filters();
        String orderBy = orderBy();
        QueryBuilder builder = provider.getQueryBuilder();
        builder.setSelectFields(select);
        builder.setOrderBys(orderBy);
        builder.setVisibleSelectFieldList(provider.getVisibleSelectFieldList());
        builder.setSumFields(sumFields());
        QueryResult result = new QueryResult(ORM.create().query(entityId, select, filters, orderBy, start, limit));
        builder.setReturnEntityType(result.getCollection().getDynamicObjectType());
        result.setDataCount(Math.min(QueryServiceHelper.count(entityId, select, filters), maxReturnData));
        result.setBillDataCount(QueryServiceHelper.countBills(entityId, select, filters));
        result.setSummaryResults(getSummaryResults());
        result.setNumberFormatProvider(numberFormats());
        if (own != null) {
            own.queryResult = result;
        }
        return result;
    }

    /**
     * The number formats of the listed decimal fields, by list field key: a plain decimal (no
     * currency or unit field gives its precision) is number type "D" with its precision and scale.
     */
    private NumberFormatProvider numberFormats() {
        NumberFormatProvider formats = new NumberFormatProvider();
        if (!(dataEntityType instanceof MainEntityType)) {
            return formats;
        }
        for (ListField field : listFields) {
            FilterField filterField = field.getKey() == null ? null : FilterField.create((MainEntityType) dataEntityType, field.getKey());
            IDataEntityProperty prop = filterField == null ? null : filterField.getFieldProp();
            if (prop instanceof DecimalProp && !(prop instanceof IntegerProp)
                    && !(prop instanceof AmountProp && StringUtils.isNotBlank(((AmountProp) prop).getControlPropName()))) {
                Map<String, Object> format = new HashMap<>();
                format.put("nt", "D");
                format.put("pc", ((DecimalProp) prop).getPrecision());
                format.put("sc", ((DecimalProp) prop).getScale());
                formats.getDecimalFieldMap().put(field.getKey(), format);
            }
        }
        return formats;
    }

    /** The column descriptions of the query fields: pks as pk columns, others read by field name. */
    private List<AbstractColumnDesc> columnDescs() {
        List<AbstractColumnDesc> descs = new ArrayList<>();
        List<ListField> pkFields = provider.getPKFields();
        for (ListField field : queryFields()) {
            if (pkFields.contains(field)) {
                descs.add(new PKColumnDesc(field.getKey(), field.getFieldName(), field.getSrcFieldProp()));
            } else if (field instanceof ApproverListField) {
                // The approvers come from the bill's workflow; no workflow runs here, so no bill waits on one.
                descs.add(new AbstractColumnDesc(field.getKey(), null, null) {
                    @Override
                    public Object getValue(DynamicObject rowData) {
                        return "";
                    }
                });
            } else if (field instanceof DynamicTextListField) {
                descs.add(new AbstractColumnDesc(field.getKey(), null, null) {
                    @Override
                    public Object getValue(DynamicObject rowData) {
                        return dynamicText((DynamicTextListField) field, rowData);
                    }
                });
            } else {
                descs.add(new AbstractColumnDesc(field.getKey(), field.getFieldName(), field.getSrcFieldProp()) {
                });
            }
        }
        return descs;
    }

    /** The template with each {key} replaced by that field's value; a blank template joins the values with spaces. */
    private static String dynamicText(DynamicTextListField field, DynamicObject row) {
        String text = field.getTemplate();
        List<String> values = new ArrayList<>();
        for (ListField part : field.getListFields()) {
            Object value = row.get(part.getFieldName());
            String shown = value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value == null ? "" : String.valueOf(value);
            values.add(shown);
            text = text.replace("{" + part.getKey() + "}", shown);
        }
        return StringUtils.isBlank(field.getTemplate()) ? String.join(" ", values).trim() : text;
    }

    @Override
    public Map<String, Object> getData(int start, int limit) {
        QueryResult result = query(start, limit);
        List<AbstractColumnDesc> descs = columnDescs();
        for (BeforePackageDataListener listener : beforePackageDataListeners) {
            listener.beforePackageData(new BeforePackageDataEvent(this, result.getCollection()));
        }
        Map<String, Integer> dataIndex = new LinkedHashMap<>();
        for (AbstractColumnDesc desc : descs) {
            dataIndex.put(desc.getKey().replace('.', '_'), dataIndex.size());
        }
        List<List<Object>> rows = new ArrayList<>();
        for (DynamicObject row : result.getCollection()) {
            List<Object> cells = new ArrayList<>();
            for (AbstractColumnDesc desc : descs) {
                PackageDataEvent event = new PackageDataEvent(desc, row, desc.getValue(row));
                for (Consumer<PackageDataEvent> listener : packageDataListeners) {
                    listener.accept(event);
                }
                Object value = PrivacyCenterUtils.desensitize(desc.getSrcFieldProp(), event.getFormatValue());
                cells.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(cells);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("dataIndex", dataIndex);
        data.put("rows", rows);
        data.put("datacount", result.getDataCount());
        return data;
    }

    @Override
    public QueryResult queryExportData(int start, int limit) {
        return query(start, limit);
    }

    @Override
    public QueryResult getQueryResult() {
        return provider.getQueryResult();
    }

    @Override
    public Map<String, Object> getQingData(int startRow, int limit) {
        return getData(Math.max(startRow - 1, 0), limit);
    }

    @Override
    public int getDataCount() {
        return Math.min(getRealCount(), maxReturnData);
    }

    @Override
    public int getRealCount() {
        return QueryServiceHelper.count(entityId, selectFields(), filters());
    }

    @Override
    public int getBillDataCount() {
        return QueryServiceHelper.countBills(entityId, selectFields(), filters());
    }

    @Override
    public int queryMaxCount() {
        return Math.min(getRealCount(), maxReturnData + 1);
    }

    @Override
    public List<SummaryResult> getSummaryResults() {
        List<SummaryResult> results = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ListField field : sumFields()) {
            names.add(field.getFieldName());
        }
        if (names.isEmpty()) {
            return results;
        }
        Map<String, BigDecimal> sums = QueryServiceHelper.sum(entityId, selectFields(), names, filters());
        for (String name : names) {
            results.add(new SummaryResult(name, sums.get(name)));
        }
        return results;
    }

    @Override
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public void setDataEntityType(EntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
        if (entityId == null && dataEntityType != null) {
            entityId = dataEntityType.getName();
        }
    }

    @Override
    public EntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void setBeforePackageDataListeners(List<BeforePackageDataListener> beforePackageDataListeners) {
        this.beforePackageDataListeners = beforePackageDataListeners;
    }

    @Override
    public void setPackageDataListeners(List<Consumer<PackageDataEvent>> packageDataListeners) {
        this.packageDataListeners = packageDataListeners;
    }

    @Override
    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    @Override
    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    @Override
    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
    }

    @Override
    public IListDataProvider getProvider() {
        return provider;
    }

    @Override
    public void setProvider(IListDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public ListModelContext getListModelContext() {
        return listModelContext;
    }

    @Override
    public void setListModelContext(ListModelContext listModelContext) {
        this.listModelContext = listModelContext;
    }

    @Override
    public void setRegisterPropertyListeners(List<IRegisterPropertyListener> registerPropertyListeners) {
        this.registerPropertyListeners = registerPropertyListeners;
    }

    @Override
    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields == null ? new ArrayList<>() : selectFields;
    }

    @Override
    public void setSelectFieldsWithNotCompare(List<String> selectFieldsWithNotCompare) {
        this.selectFieldsWithNotCompare = selectFieldsWithNotCompare == null ? new ArrayList<>() : selectFieldsWithNotCompare;
    }

    @Override
    public void setDefaultOrder(boolean defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    @Override
    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public void setAchiveKey(String achiveKey) {
        this.achiveKey = achiveKey;
    }

    @Override
    public void addTemplateTextColumnListeners(Consumer<CreateColumnDescEvent> listener) {
        templateTextColumnListeners.add(listener);
    }

    @Override
    public void addOperationColumnListeners(Consumer<CreateColumnDescEvent> listener) {
        operationColumnListeners.add(listener);
    }

    @Override
    public void setNeedKeyFields(boolean needKeyFields) {
        this.needKeyFields = needKeyFields;
    }

    @Override
    public void setNeedResum(boolean needResum) {
        this.needResum = needResum;
    }

    @Override
    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter == null ? new FilterParameter() : filterParameter;
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields == null ? new ArrayList<>() : listFields;
    }

    @Override
    public void setFieldCotnrolRules(FieldControlRules fieldControlRules) {
        this.fieldControlRules = fieldControlRules;
    }

    @Override
    public void setSelectedAllRows(boolean selectedAllRows) {
        this.selectedAllRows = selectedAllRows;
    }
}
