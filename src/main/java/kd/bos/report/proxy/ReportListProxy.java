/*
 * Prepares the column tree a report list shows and gives the list a few helper lookups.
 * getColumnList takes the model's columns and applies the current user's saved hide flags and
 * widths. It then lets a report view plugin adjust them and folds groups that end up with a single
 * visible child into that child, recording each fold in the list's mergeMap. Last, it hides
 * columns that the product setting service names for the form. The other public methods read the
 * user's number, time, currency and date formats, the saved grid configuration, batch query info
 * and row click listeners, or resolve a reflective method cached on ReportList.
 */
package kd.bos.report.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.CurrencyFormatObject;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.format.TimeFormatObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.product.ProductSettingService;
import kd.bos.report.AbstractReportListModel;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.GridConfigDAO;

@SuppressWarnings("rawtypes")
public class ReportListProxy {
	protected static final Log log = LogFactory.getLog(ReportListProxy.class);
	private ReportList reportList;
	
	public ReportListProxy(ReportList reportList) {
		this.reportList = reportList;
	}

	@SuppressWarnings("unchecked")
	public List<AbstractReportColumn> getColumnList(IReportListModel reportModel) {
		
		// The hide map is stored per form and list key, so two lists on one form keep separate
		// settings; the width JSON lives under the form's setting key instead and is split by list
		// key inside resovleColumn.
		String key = reportList.getView().getEntityId() + "_"+reportList.getKey() + "_reportcolumnsmap";
		String columnsSetting = reportList.getModel().getCurrUserSetting(key);
		String json = reportList.getModel().getCurrUserSetting(reportList.getView().getFormShowParameter().getSettingKey());
		List<AbstractReportColumn> columns = reportModel.getColumns();
		// The stored value is a Base64-serialized map from field key to hide flag. Only top-level
		// ReportColumn entries are checked here, so columns inside groups keep the hide flag the
		// model gave them. A key missing from the map or mapped to null leaves the flag unchanged.
		if(columnsSetting != null){
			Map<String,Boolean> map =  (Map<String,Boolean>)SerializationUtils.deSerializeFromBase64(columnsSetting);
			for(AbstractReportColumn column:columns){
				if(column instanceof ReportColumn){
					ReportColumn c = (ReportColumn)column;
					if(map.get(c.getFieldKey()) != null)
						c.setHide(map.get(c.getFieldKey()));
				}
			}
		}
		if(json!=null){
			for(AbstractReportColumn column:columns) {
				resovleColumn(column,json);
			}
		}
		// The plugin hook runs after saved settings are applied and before merging, so a plugin
		// sees the user's widths and hide flags, and any hide flags it sets decide which groups
		// collapse below.
		FormViewPluginProxy pluginProxy=(FormViewPluginProxy) reportList.getView().getService(FormViewPluginProxy.class);
		if(pluginProxy instanceof ReportViewPluginProxy)
			((ReportViewPluginProxy)pluginProxy).fireAfterCreateColumn(reportList.getKey(), columns, reportModel.getReportQueryParam(), reportModel.getOtherQueryParam());
		// mergeMap is rebuilt on every call so entries from an earlier column build do not
		// survive; mergeColumn fills it.
		reportList.mergeMap = new HashMap<String,String>();
		mergeColumn(columns);
		SingleOrgContextHelper.createReportSingleOrgContext(columns);
		// Blacklisted columns are hidden last, after the plugin and saved settings, so nothing
		// earlier in this method can leave them shown.
		filterBlackList(reportList.getView().getEntityId(),columns );
		return columns;
	}
	

	/**
	 * Flattens the column tree into its leaf ReportColumns in display order; setReportColumns
	 * decides which hidden columns are skipped.
	 */
	public List<ReportColumn> getReportColumnList(List<AbstractReportColumn> reportColumns,boolean isOnlyVisible) {
		ArrayList<ReportColumn> cols = new ArrayList<ReportColumn>();
		setReportColumns(reportColumns, cols, isOnlyVisible);
		return cols;
	}
	
	@SuppressWarnings("unchecked")
	public FormatObject getFormat() {
		IInteService inteService = (IInteService) ServiceFactory.getService(IInteService.class);
		// The user id from the request context is parsed as a long for the lookup. The returned
		// map is expected to hold numberFormat, timeFormat, currencyFormat and dateFormat entries.
		// An empty map for one of the first three leaves that part of the FormatObject unset,
		// while the date format is always set from dateFormat's string form.
		Map<String, Object> userFormat = inteService.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));
		FormatObject result = new FormatObject();
		Map<String, Object> numberFormat = (Map<String, Object>) userFormat.get("numberFormat");
		Map<String, Object> timeFormat = (Map<String, Object>) userFormat.get("timeFormat");
		Map<String, Object> currencyFormat = (Map<String, Object>) userFormat.get("currencyFormat");
		if (!numberFormat.isEmpty()) {
			// Each part is converted by writing the map to JSON and reading it back as the typed
			// format object.
			String fmt = SerializationUtils.toJsonString(numberFormat);
			result.setNumberFormat((NumberFormatObject) SerializationUtils.fromJsonString(fmt, NumberFormatObject.class));
		}
		if (!timeFormat.isEmpty()) {
			String fmt = SerializationUtils.toJsonString(timeFormat);
			result.setTimeFormat((TimeFormatObject) SerializationUtils.fromJsonString(fmt, TimeFormatObject.class));
		}
		if (!currencyFormat.isEmpty()) {
			String fmt = SerializationUtils.toJsonString(currencyFormat);
			result.setCurrencyFormat(
					(CurrencyFormatObject) SerializationUtils.fromJsonString(fmt, CurrencyFormatObject.class));
		}
		result.setDateFormat(new DateFormatObject(userFormat.get("dateFormat").toString()));
		return result;		
	}

	public List<GridConfigurationRow> getUserGridConfigRows() {
		GridConfigDAO gridConfigDAO = new GridConfigDAO();

		// The grid configuration is looked up by the form id and the list's entry key, so it is
		// kept per form and per grid.
		return gridConfigDAO.getGridConfig(reportList.getView().getFormShowParameter().getFormId(),
				reportList.getEntryKey());
	}

	public ReportBatchQueryInfo getByBatchInfo() {
		AbstractReportListModel listModel = reportList.getAbstractReportModel();
		return (ReportBatchQueryInfo) listModel.getReportQueryParam().byBatchInfo();
	}

	public Method getReportPropUtil_createReportType() {
		// The Method is resolved once by reflection and cached in a static field on ReportList, so
		// later calls skip the lookup. Any failure, such as the class or method not being found,
		// is logged and rethrown as a KDException with the system error code.
		if (ReportList.reportPropUtil_createReportType == null) {
			try {
				ReportList.reportPropUtil_createReportType = Class.forName("kd.bos.mvc.report.ReportPropUtil")
						.getMethod("createReportType", new Class[] { DynamicObjectType.class, List.class });
			} catch (Exception e) {
				log.error(e);
				throw new KDException(e, BosErrorCode.systemError, new Object[] { e.getMessage() });
			}
		}
		return ReportList.reportPropUtil_createReportType;
	}
	

	public List<RowClickEventListener> getRowClickListeners() {
		return reportList.getRowClickListeners();
	}

	/**
	 * Walks the tree depth first and appends leaves to cols in order. Groups are always descended
	 * into, and with isOnlyVisible a hidden ReportColumn is skipped. For example, [A, G[B hidden,
	 * C]] yields [A, C] when only visible columns are wanted and [A, B, C] otherwise.
	 */
	private void setReportColumns(List<AbstractReportColumn> acols, List<ReportColumn> cols, boolean isOnlyVisible) {
		Iterator<AbstractReportColumn> localIterator = acols.iterator();
		while (localIterator.hasNext()) {
			AbstractReportColumn acol = localIterator.next();
			if ((!(acol instanceof ReportColumn)) || ((isOnlyVisible) && (((ReportColumn) acol).isHide()))) {
				if ((acol instanceof ReportColumnGroup)) {
					setReportColumns(((ReportColumnGroup) acol).getChildren(), cols, isOnlyVisible);
				}
			} else {
				cols.add((ReportColumn) acol);
			}
		}
	}
	

	private void resovleColumn(AbstractReportColumn column, String json) {
		JSONObject settings = JSON.parseObject(json);
		if(column instanceof ReportColumn){
			ReportColumn c = (ReportColumn)column;
			// Widths are kept under the list's own key, so each list of the form reads its own.
			if(settings!=null && settings.getJSONObject(reportList.getKey()) != null) {
				JSONObject colObject = settings.getJSONObject(reportList.getKey()).getJSONObject("cw");
				if(colObject!=null&&colObject.get(c.getFieldKey()) != null){
					// Only integer widths under <list key>.cw.<fieldKey> are applied; other
					// value types are ignored. For example, {"reportlistap":{"cw":{"amount":120}}}
					// sets the amount column's width to "120".
					if(colObject.get(c.getFieldKey()) instanceof Integer){
						Integer widthObj = (Integer)colObject.get(c.getFieldKey());
						c.setWidth(new LocaleString(widthObj + ""));
					}
				}
			}
		}else if(column instanceof ReportColumnGroup){
			// A group gets no width of its own here; the setting is applied to its children
			// recursively, at any depth.
			ReportColumnGroup g = (ReportColumnGroup) column;
			for(AbstractReportColumn r : g.getChildren()){
				resovleColumn(r,json);
			}
		}
		
	}
	

	/**
	 * Collapses any group whose children have at most one visible column, unless the single
	 * visible child asks to keep its group row (isHideSingleColumnRow false). Children are merged
	 * first, so nested single-column groups fold from the inside out.
	 */
	private void mergeColumn(List<AbstractReportColumn> columns) {
		for(int i = 0;i<columns.size();i++) {
			AbstractReportColumn column = columns.get(i);
			if(column instanceof ReportColumnGroup) {
				List<AbstractReportColumn> cols = ((ReportColumnGroup)column).getChildren();
				mergeColumn(cols);
				if(isOnlyOneVisibleColumn(cols)){
					// The group is replaced in place by all its children, hidden ones included.
					// The visible child takes the group's caption, and mergeMap maps its field key
					// to the group's field key. For example, group amt "Amount" over visible qty
					// and hidden price becomes qty captioned "Amount" followed by price, with qty
					// mapped to amt.
					columns.remove(i);
					for(AbstractReportColumn col:cols){
						if(isVisible(col)){
							col.setCaption(column.getCaption());
							if(col instanceof ReportColumn){
								reportList.mergeMap.put(((ReportColumn)col).getFieldKey(),((ReportColumnGroup)column).getFieldKey());
							}else if(col instanceof ReportColumnGroup){
								reportList.mergeMap.put(((ReportColumnGroup)col).getFieldKey(),((ReportColumnGroup)column).getFieldKey());
							}
						}
					}
					// The loop then continues at i + 1, past the first inserted child; the
					// children themselves were already merged by the recursive call above.
					columns.addAll(i, cols);
				}
			}
		}
	}
	
	/**
	 * Returns false as soon as a second visible column is found, and false when exactly one is
	 * visible but does not ask for its group row to be hidden. It returns true otherwise, which
	 * includes a group with no visible children at all, so such a group is also dissolved.
	 */
	private boolean isOnlyOneVisibleColumn(List<AbstractReportColumn> columns){
		List<AbstractReportColumn> cols = new ArrayList<AbstractReportColumn>();
		for(int i = 0;i<columns.size();i++){
			AbstractReportColumn column = columns.get(i);
			if(isVisible(column)){
				cols.add(column);
				if(cols.size()>1)
					return false;
			}
		}
		if(cols.size()==1 && cols.get(0)!=null && !cols.get(0).isHideSingleColumnRow())
			return false;
		return true;
	}
	
	private void filterBlackList(String entityId,List<AbstractReportColumn> columns){
		// Nothing is hidden when the entity id is blank, the list is null, or the product setting
		// service reports no controls for the form.
		if(StringUtils.isBlank(entityId)||columns==null){
			return ;
		}else{
			ProductSettingService service=(ProductSettingService) ServiceFactory.getService(ProductSettingService.class);
			List<String> ctrls=service.getFormDisVistCtl(entityId);
			if(ctrls==null || ctrls.isEmpty()){
				return;
			}else{
				setBlackListColumn(ctrls, columns);
			}
		}

	}
	
	/**
	 * Any ReportColumn whose field key is in ctrls is hidden, searching into groups at any depth;
	 * groups themselves are never hidden by key.
	 */
	private void setBlackListColumn(List<String> ctrls,List<AbstractReportColumn> columns){
		for(AbstractReportColumn column:columns){
			if(column instanceof ReportColumn) {
				if (ctrls.contains(((ReportColumn) column).getFieldKey())) {
					((ReportColumn) column).setHide(true);
				}
			}
			else if (column instanceof ReportColumnGroup) {
				List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();

				setBlackListColumn(ctrls, children);
			}
		}
	}

	/**
	 * A ReportColumn is visible when not hidden; a group is visible when any descendant is, so an
	 * empty group or one holding only hidden columns counts as not visible.
	 */
	private boolean isVisible(AbstractReportColumn column){
		if(column instanceof ReportColumn && !((ReportColumn)column).isHide()){
			return true;
		}else if(column instanceof ReportColumnGroup){
			List<AbstractReportColumn> columns = ((ReportColumnGroup)column).getChildren();
			for(int  i = 0; i< columns.size();i++){
				if(isVisible(columns.get(i))){
					return true;
				}
			}
		}		
		return false;
	}
	
}
