/*
 * Reveals the plain value of a desensitized column in a bill list, either for one clicked row or
 * for every row on the current page. getPlainText first checks the decrypt permission of the
 * clicked field. It then rebuilds the selected rows from primary keys or from the page, queries
 * them through the wrapped BillList, and formats each value through the field's column
 * description. The results are pushed to the client control through its setPlainText method. All
 * view, model, selection and query access goes through that BillList, and the controller holds no
 * other state.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.privacy.PrivacyCenterTools;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.orm.impl.ORMConfiguration;
import kd.sdk.annotation.SdkInternal;

/**
 * 列表控件脱敏数据展示控制类
 */
class ListPrivacyController {

    private BillList billList;

    ListPrivacyController(BillList billList) {
        this.billList = billList;
    }

    //列表脱敏数据查看方法
    //支持树形明细列表
    @SdkInternal
    void getPlainText(Integer row, String fieldKey, List<Object> pks) {
        // Only a non-empty fieldKey leads to any client call. A key matching no list field, a
        // field for which no filter field can be built, or a privacy permission failure ends the
        // call after a log entry or a notification. row is the clicked row index, or -1 for the
        // whole page; pks holds the clicked row's key values in the order of the list's key
        // fields.
        Map<String, Object> data = new HashMap<>(6);
        //全量加载非必填字段，这里获取脱敏控件字段
        billList.rearrangeListColumns(billList.getPermListColumns());

        List<ListField> allListFields = billList.getListFields();
        List<ListField> pkFields = getPkFields(allListFields);
        if (!StringUtils.isEmpty(fieldKey)) {//点击单个字段
            List<ListField> listFields = getGetPlainTextListFields(fieldKey, allListFields);
            if (listFields.isEmpty()) {
                BillList.logger.error("fieldKey not found" + fieldKey);
                return;
            }
            try {
                ListField listField = listFields.get(0);
                //判断字段权限
                FilterField filterField = FilterField.create((MainEntityType) billList.getEntityType(),
                        listField.getListFieldKey());
                if (filterField == null) {
                    BillList.logger.info("filterField is null. fieldKey : {}", fieldKey);
                    return;
                }
                // The decrypt permission is checked only when isDesensitized reports the field as
                // desensitized for list display. The terminal passed is MOBILE for a mobile view
                // and PC otherwise, and no data object is given.
                String operateType = "LIST";
                DynamicObject dr = null;
                IDataEntityProperty thisFieldProp = PrivacyCenterTools.isDesensitized(filterField, operateType);
                if (thisFieldProp != null) {
                    String operateTerminal;
                    if (billList.getView() instanceof IMobileView) {
                        operateTerminal = "MOBILE";
                    } else {
                        operateTerminal = "PC";
                    }

                    PrivacyCenterUtils.checkDecryptPermission(thisFieldProp, "LIST", operateTerminal, dr);
                }

            } catch (KDException e) {
                // Only the privacy error code becomes a notification that stops the reveal; any
                // other KDException propagates to the caller.
                if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                    billList.getView().showErrorNotification(e.getMessage());
                    return;
                }
                throw e;
            }

            // A row of -1 reveals the whole current page, from startLine for pageRows rows. "r" is
            // the index within the page, and so is the index in the current page's row collection.
            if (row == -1) {// 全部添加
                AbstractGrid.GridState entryState = billList.getEntryState();
                int startLine = billList.getStartLine();//当前业务视图展示的列数据的起始行号
                int endLine = startLine + entryState.getPageRows();
                ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
                ListSelectedRowCollection allListRowColl = billList.getCurrentListAllRowCollection();
                // The loop stops at whichever limit comes first, the page size or the rows held.
                // With startLine 40 and 20 page rows but only 15 rows held, i runs from 40 to 54
                // and copies rows 0 to 14.
                for (int i = startLine; i < endLine && i - startLine < allListRowColl.size(); i++) {
                    listRowColl.add(allListRowColl.get(i - startLine));
                }
                //根据用户在列表界面的配置按主键查询数据
                List<Object> clearVals = getPlainText(listRowColl, allListFields, listFields);
                // Each value is sent in its own setPlainText call with a one-entry fieldstates
                // list. The shared data map has that entry replaced on every pass, so the client
                // receives one call per row.
                for (int i = 0; i < clearVals.size(); i++) {//遍历所有的当前页
                    Object clearVal = clearVals.get(i);
                    List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                    Map<String, Object> tmp = new HashMap<>(6);
                    tmp.put("v", clearVal);
                    tmp.put("r", i);
                    tmp.put("k", fieldKey);
                    fieldstates.add(tmp);
                    data.put("fieldstates", fieldstates);
                    ((IClientViewProxy) billList.getView().getService(IClientViewProxy.class)).invokeControlMethod(billList.getKey(), "setPlainText", new Object[]{data});
                }
            } else {
                // At least as many key values as key fields are needed, because
                // getListSelectedRows reads pks by the index of each key field. With header and
                // entry keys, pks must hold two values.
                if (pks == null || pks.isEmpty() || pkFields.size() > pks.size()) {
                    BillList.logger.error("pks " + pks + " pkFields " + pkFields);
                    return;
                }
                List<List<Object>> pkss = new ArrayList<>(3);
                pkss.add(pks);
                ListSelectedRowCollection listRowColl = getListSelectedRows(pkss, pkFields);

                //根据用户在列表界面的配置按主键查询数据
                List<Object> clearVals = getPlainText(listRowColl, allListFields, listFields);

                List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                Map<String, Object> tmp = new HashMap<>(6);
                // An empty query result still calls the client, sending a null value for the row.
                tmp.put("v", clearVals.size() > 0 ? clearVals.get(0) : null);
                tmp.put("r", row);
                tmp.put("k", fieldKey);
                fieldstates.add(tmp);
                data.put("fieldstates", fieldstates);
                ((IClientViewProxy) billList.getView().getService(IClientViewProxy.class)).invokeControlMethod(billList.getKey(), "setPlainText", new Object[]{data});
            }
        }
    }


    /**
     * Finds the first list field whose key, with dots turned into underscores, equals fieldKey, so
     * a clicked key entry_qty matches the field key entry.qty; fields without a key are skipped.
     * The result has zero or one element, and callers use only the first.
     */
    private List<ListField> getGetPlainTextListFields(String fieldKey, List<ListField> allListFields) {
        ListField mainListField = null;
        for (ListField field : allListFields) {
            if (field.getKey() == null) {
                continue;
            }
            String tmpfieldKey = field.getKey().replace(".", "_");
            if (fieldKey.equals(tmpfieldKey)) {
                mainListField = field;
                break;
            }
        }
        List<ListField> listFields = new ArrayList<>(4);
        if (mainListField != null) {
            listFields.add(mainListField);
        }
        return listFields;
    }

    //按主键查询待查看脱敏数据的控件字段值，返回条数与选中行对齐，以便setPlainText回调按行填充
    //case1:点击第一级列表查看单个数据
    //case2:点击第二级列表查看单个数据
    //case3:点击全部数据查看
    private List<Object> getPlainText(ListSelectedRowCollection listRowColl, List<ListField> allListFields, List<ListField> listFields) {
        // Queries all list fields for the selected rows but reads only the first requested field
        // from each returned object.
        List<Object> clearVals = new ArrayList<>(listRowColl.size());
        QueryResult qr = billList.getQueryResult(allListFields, listRowColl, false, billList.generalFilterParameter(), true, false);
        ListField listField = listFields.get(0);
        // Values are matched by primary key only when the counts differ and the field is on the
        // header, meaning its parent is set and is not an entry type. Each selected row then takes
        // the value for its key, or null when the query returned none, so three selected rows with
        // two results give three values, one of them null. Otherwise the values follow the query
        // result's order and count.
        if (qr.getCollection().size() != listRowColl.size() && !(listField.getSrcFieldProp().getParent() == null || ORMConfiguration.isEntryEntityType(listField.getSrcFieldProp().getParent()))) {//查询条数与选中行不一致且字段不在分录上，按主键对齐
            Map<Object, Object> clearValMap = new HashMap<>();
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearValMap.put(item.getPkValue(), clearVal);
            }
            for (ListSelectedRow listSelectedRow : listRowColl) {
                clearVals.add(clearValMap.get(listSelectedRow.getPrimaryKeyValue()));
            }

        } else {//按查询结果顺序取值
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearVals.add(clearVal);
            }
        }
        return clearVals;
    }

    /**
     * Returns the raw property value when the list model has no provider or query builder, or when
     * formatting throws, because value is replaced only after the column description formats it. A
     * field without a property starts from null.
     */
    private Object getClearValue(ListField listField, DynamicObject item) {
        Object value = listField.getFieldProp() == null ? null : listField.getFieldProp().getValueFast(item);
        String mainOrg = ((MainEntityType) billList.getEntityType()).getMainOrg();
        try {
            if (billList.getListModel().getProvider() == null || billList.getListModel().getProvider().getQueryBuilder() == null) {
                BillList.logger.info("getClearValue format error, priovide ： " + billList.getListModel().getProvider());
                return value;
            }
            AbstractColumnDesc desc = listField.getColumnDesc(billList.getListModel().getProvider().getQueryBuilder().getReturnEntityType(), mainOrg, false);
            desc.setListUserOption(billList.listUserOption);
            Map<String, Object> sysParams = new HashMap<>();
            sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());
            FormatObject format = null;
            // The user's format is fetched through the reflected static method only when that
            // method handle is set; otherwise the column formats with a null user format.
            if (BillList.InteServiceHelper_getUserFormat != null) {
                format = (FormatObject) BillList.InteServiceHelper_getUserFormat.invoke(null, RequestContext.get().getCurrUserId());
            }
            desc.setUserFormat(format);
            desc.setFormatParams(sysParams);
            // Time columns get the listcolumn type only for single values; array values are
            // formatted without it.
            if (desc instanceof TimeColumnDesc) {
                if (!(value instanceof Object[])) { // 值不是数组时按列表列格式化
                    desc.getFormatParams().put("columntype", "listcolumn");
                }
            }
            value = desc.getValue(item);
        } catch (Exception e) {
            BillList.logger.error("getUserFormat error", e);
        }
        return value;
    }

    /**
     * Builds one selected row per key list. The first key field's converted value is the header
     * key, flagged as a long key when its source property is a LongProp. A second and third key
     * field add the entry and subentry key values, each using the name of its property's parent
     * entity as the entity key.
     */
    private ListSelectedRowCollection getListSelectedRows(List<List<Object>> pkss, List<ListField> pkFields) {
        ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
        for (List<Object> pks : pkss) {
            Object pkVal = billList.billListSelection.convertPkValue(pkFields.get(0), pks.get(0));
            ListSelectedRow listRow = new ListSelectedRow(pkVal,
                    Boolean.valueOf(pkFields.get(0).getSrcFieldProp() instanceof LongProp));
            if (pkFields.size() > 1) {
                ListField pkField = pkFields.get(1);
                Object newValue = billList.billListSelection.convertPkValue(pkField, pks.get(1));
                listRow.setEntryPrimaryKeyValue(newValue);
                listRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            if (pkFields.size() > 2) {
                ListField pkField = pkFields.get(2);
                Object newValue = billList.billListSelection.convertPkValue(pkField, pks.get(2));
                listRow.setSubEntryPrimaryKeyValue(newValue);
                listRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            listRowColl.add(listRow);
        }
        return listRowColl;
    }

    /**
     * Picks the valid primary key fields of the list's main entity from the given list fields;
     * their order decides how pks is read when rows are rebuilt.
     */
    private List<ListField> getPkFields(List<ListField> listFields) {
        MainEntityType entityType = (MainEntityType) billList.getEntityType();
        return EntityTypeUtil.getValidPkFields(entityType, listFields);
    }

}
