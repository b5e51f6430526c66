// Stand-in for the platform's show-form helper.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.ShowColumn;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ShowFormHelper {

    /** A list of the bill's entities, as a lookup (F7) list when asked, shown modal. */
    public static ListShowParameter createShowListForm(String billFormId, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(isLookUp ? FormMetadataCache.getFormConfig(billFormId).getF7ListFormId() : FormMetadataCache.getFormConfig(billFormId).getListFormId());
        parameter.setLookUp(isLookUp);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /** The business app a form was opened in: the show parameter's app id, null when none was given. */
    public static String getBizAppId(FormShowParameter parameter) {
        return parameter == null ? null : parameter.getAppId();
    }

    /** The rows a type-ahead lookup of a filter field sends at most. */
    private static final int LOOKUP_SIZE = 20;

    /**
     * The before-select listeners of the helper hear of the pick; the filters they add join the
     * helper's. Null when a listener cancels.
     */
    private static List<QFilter> beforeF7Select(FilterF7Helper f7Helper) {
        List<QFilter> filters = new ArrayList<>(f7Helper.getQfilters());
        filters.addAll(f7Helper.getCommonFilterInitFilters());
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(f7Helper, f7Helper.getFieldName());
        for (BeforeFilterF7SelectListener listener : f7Helper.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        filters.addAll(event.getCustomQFilters());
        return filters;
    }

    /**
     * Shows the lookup list of the helper's entity for a filter field: modal, with the helper's
     * filters, the picked rows preselected. When it closes, the control named controlKey gets the
     * pick with the action id "entity$clientType$rowIndex$refPropKey$clientMethodName$fieldName".
     */
    public static void showF7Form(FilterF7Helper f7Helper, IFormView view, String controlKey) {
        showF7Form(f7Helper, view, controlKey, false);
    }

    /** The same for a mobile page (isMobile): the lookup is the entity's mobile list form. */
    public static void showF7Form(FilterF7Helper f7Helper, IFormView view, String controlKey, boolean isMobile) {
        List<QFilter> filters = beforeF7Select(f7Helper);
        if (filters == null) {
            return;
        }
        ListShowParameter parameter = createShowListForm(f7Helper.getRefEntityId(), true);
        if (isMobile) {
            parameter.setFormId(FormMetadataCache.getFormConfig(f7Helper.getRefEntityId()).getMobListFormId());
        }
        parameter.setMultiSelect(f7Helper.isMulti());
        if (f7Helper.getCaption() != null) {
            parameter.setCaption(f7Helper.getCaption());
        }
        parameter.setAppId(f7Helper.getAppId());
        parameter.setF7ClickByFilter(f7Helper.isF7ClickByFilter());
        parameter.getListFilterParameter().getQFilters().addAll(filters);
        if (f7Helper.getSelectedIds() != null) {
            parameter.setSelectedRows(f7Helper.getSelectedIds());
        }
        if (f7Helper.getSelectedRowCondition() != null) {
            parameter.setCustomParam("selectedRowCondition", f7Helper.getSelectedRowCondition());
        }
        if (StringUtils.isNotBlank(f7Helper.getSearchValue())) {
            parameter.setCustomParam("searchValue", f7Helper.getSearchValue());
        }
        parameter.setCustomParam("mustInput", f7Helper.isMustInput());
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(controlKey);
        closeCallBack.setActionId(f7Helper.getRefEntityId() + "$" + f7Helper.getClientType() + "$" + f7Helper.getRowIndex()
                + "$" + f7Helper.getRefPropKey() + "$" + f7Helper.getClientMethodName() + "$" + f7Helper.getFieldName());
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * Sends a type-ahead lookup of a filter field: the rows of the helper's entity whose number or
     * name contains the search key, queried by the given function with those search filters (at
     * most 20), to the helper's control's client method "setLookUpListValue". A blank key sends
     * nothing.
     */
    public static void sendLookupData(FilterF7Helper f7Helper, IFormView view, Function<List<QFilter>, DynamicObjectCollection> query) {
        String searchKey = f7Helper.getSearchKey();
        if (StringUtils.isBlank(searchKey) || beforeF7Select(f7Helper) == null) {
            return;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(f7Helper.getRefEntityId());
        String pkName = entityType.getPrimaryKey().getName();
        String numberProperty = entityType instanceof BasedataEntityType ? ((BasedataEntityType) entityType).getNumberProperty() : null;
        String nameProperty = entityType instanceof BasedataEntityType ? ((BasedataEntityType) entityType).getNameProperty() : null;
        QFilter searchFilter = null;
        for (String property : new String[] {numberProperty, nameProperty}) {
            if (StringUtils.isNotBlank(property)) {
                QFilter like = new QFilter(property, "like", "%" + searchKey + "%");
                searchFilter = searchFilter == null ? like : searchFilter.or(like);
            }
        }
        List<QFilter> searchFilters = new ArrayList<>();
        if (searchFilter != null) {
            searchFilters.add(searchFilter);
        }
        DynamicObjectCollection rows = query.apply(searchFilters);

        List<ShowColumn> columns = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        addColumn(columns, keys, pkName, false);
        addColumn(columns, keys, numberProperty, true);
        addColumn(columns, keys, nameProperty, true);
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.size() && i < LOOKUP_SIZE; i++) {
            DynamicObject row = rows.get(i);
            List<Object> rowData = new ArrayList<>();
            for (String key : keys) {
                rowData.add(row.getString(key));
            }
            data.add(rowData);
        }
        Map<String, Object> data2Client = new HashMap<>();
        data2Client.put("columns", columns);
        data2Client.put("data", data);
        data2Client.put("next", rows.size() > LOOKUP_SIZE);
        data2Client.put("k", f7Helper.getFieldName());
        data2Client.put("size", LOOKUP_SIZE);
        view.getService(IClientViewProxy.class).invokeControlMethod(f7Helper.getControlKey(), "setLookUpListValue", data2Client);
    }

    private static void addColumn(List<ShowColumn> columns, List<String> keys, String key, boolean visible) {
        if (StringUtils.isBlank(key)) {
            return;
        }
        ShowColumn column = new ShowColumn();
        column.setId(key);
        column.setCaption(key);
        column.setVisible(visible);
        columns.add(column);
        keys.add(key);
    }
}
