/*
 * Drives a virtual report grid on a form: it lazily builds a report list model, submits queries to
 * it, sends column definitions to the client, and then serves pages of rows on request. Column
 * setup flows from the design-time or proxy column list, through flex splitting, plugin sort,
 * filter and style hooks, desensitization, saved user grid configuration and field permissions,
 * and finally into one client call. Row data flows from the model through packageData, which
 * applies the same permission and flex rules, runs the registered listeners and desensitizes
 * values. Requests share state through the page cache (tree flag, expand column, async-total flag,
 * last paging window) and through the report cache, which holds the query parameters keyed by page
 * id. submitTask must run before initGrid or any data request, because it writes the tree flag and
 * query parameters that those methods read back.
 */
package kd.bos.report;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.rule.BR;
import kd.bos.entity.rule.ClientBR;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.TotalType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.format.FieldFormatContext;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.rule.ReportClientRuleExecuteContext;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterReader;
import kd.bos.param.constant.UserParaType;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.export.ExportManager;
import kd.bos.report.filter.TableHeadFilter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;
import kd.bos.report.processor.IReportColumnProcessor;
import kd.bos.report.processor.ReportColumnProcessorFactory;
import kd.bos.report.proxy.ReportListProxy;
import kd.bos.report.selection.ReportRowSelectWrapper;
import kd.bos.report.summate.ReportCalculateTotal;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.tips.IHotTipsService;
import kd.bos.userconfig.GridConfigDAO;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 报表列表控件
 */
@KSObject
@SdkPublic
public class ReportList extends AbstractGrid implements ICloseCallBack {

	/**
	 * Resource project name passed to ResManager when loading the localized label of the summary
	 * row.
	 */
	private static final String BOS_FORM_CORE = "bos-form-core";
    
    /**
     * Key under which each client column map holds its data index; group columns and the
     * packageData index use the field key with dots turned into underscores.
     */
    private static final String DATA_INDEX = "dataIndex";
    
    /**
     * Column-map key for the frozen flag; saved user configuration overrides the value set by
     * setListColumnFixed.
     */
    private static final String IS_FIXED = "isFixed";
    
    private static final String TEXT_ALIGN = "text-align";
    
    private static final String HEADER = "header";
    
    private static final String CELL_STYLE_RULES = "cellStyleRules";
    
    /**
     * Key of the row style rules that buildClientRules produces for the client rule group with
     * this name.
     */
    private static final String ROW_STYLE_RULES = "rowStyleRules";
    
    private static final String FILTER = "filter";
    
    private static final String VALUE = "Value";
    
    private static final String VISIBLE = "visible";
    
    private static final String SORT = "sort";
    
    private static final String CHILDREN = "children";
    
    private static final String SELECT_ROWS = "selRows";
    
    /**
     * Entry-state key for the list of row keys excluded while select-all is on; clearEntryState
     * resets it to an empty list, and getNotSelectedRows and selectRows read it.
     */
    private static final String NOT_SELECT_ROWS = "notSelRows";
    
    /**
     * Custom query parameter key that, when present, names the org id field the flex formatter
     * uses; getDefaultOrgField reads it.
     */
    private static final String FLEXORGIDFIELD = "flexorgidfield";
    
    /**
     * Report plugin class name; it is copied into the model only when getReportModel first creates
     * it.
     */
    private String reportPluginClassName;
    
    /**
     * Design-time columns; the reset branch of closedCallBack and getAllColumns work from this
     * list, while initGrid takes its columns from the proxy.
     */
    private List<AbstractReportColumn> columns = new ArrayList<AbstractReportColumn>();
    
    /**
     * Created on first use by getReportModel and reused for the life of this control.
     */
    private AbstractReportListModel reportModel;
  
    private String DataSource;
    
    /**
     * When true, submitTask leaves grid building to a later initGrid call; the value reaches the
     * model only if set before the model is created.
     */
    private boolean is_AsynQuery = false;
    
    private boolean defaultSelectRow = false;
    
    /**
     * Holds only a value normalised by TotalType; createGrid sends it as "totalType" when
     * non-blank.
     */
    private String totalType;
    
    private boolean is_ShowSeq = true;
    
    /**
     * Rows per page sent to the client as "pagerows" with every data payload; the default is 200.
     */
    private int pageRows = 200;
    
    private String dataSourceId;    
    
    /**
     * When true, createGrid asks the client for a select-all header checkbox through "selallrow".
     */
    private boolean selectedAll = false;
    
    /**
     * Copied into the page cache by submitTask; getData reads the cached string rather than this
     * field, so a change after submitTask has no effect on summaries until the next submit.
     */
    private boolean asyncTotal = false;
    
    private boolean isShowCount = true;
    
    private static final Log log = LogFactory.getLog(ReportList.class);
    
    /**
     * Page cache key holding "true" or "false" for tree reports; written by setTreeReportList and
     * read before every data request to choose the parent id.
     */
    private static final String ISTREEREPORTLIST = "isTreeReportList";
    
    /**
     * Page cache key for the tree expand column id, sent to the client as "teci" when non-blank.
     */
    private static final String TREEEXPANDCOLID = "treeExpandColId";

    private static final String CONTROL_STATES = "controlstates";

    private static final String SPAN_TYPE_PLUGIN = "plugin";

    public static Method reportPropUtil_createReportType;
    
    @SimplePropertyAttribute
    public String getDataSourceId() {
      return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
      this.dataSourceId = dataSourceId;
    }
    
    public boolean isAsyncTotal() {
      return asyncTotal;
    }

    public void setAsyncTotal(boolean asyncTotal) {
      this.asyncTotal = asyncTotal;
    }
    
    /**
     * Consumers run once per cell, in registration order, by packageData and getPlainText; they
     * may set the cell's format value and its no-link and no-merge keys.
     */
    private List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<Consumer<PackageDataEvent>>();
    
    /**
     * 数据打包监听器
     * @param packageDataListener 
     * PackageDataEvent(final ReportColumn column, final DynamicObject rowData, final Object value)
     */
    public void addPackageDataListener(Consumer<PackageDataEvent> packageDataListener) {
    	// No duplicate check is made, so a consumer added twice is called twice per cell.
    	packageDataListeners.add(packageDataListener);
    }
    
    /**
     * Client business rules for this grid; buildClientRules groups them by group name and skips
     * any rule whose group name is blank.
     */
    List<ClientBR> clientRules = new ArrayList<ClientBR>();
    
    /**
     * Filled on first call to getReportCache from the shared ReportCacheManager instance.
     */
    private IReportCache reportCache;

    @CollectionPropertyAttribute(collectionItemPropertyType = ClientBR.class)
    public List<ClientBR> getClientRules() {
      return clientRules;
    }

    public void setClientRules(List<ClientBR> clientRules) {
      this.clientRules = clientRules;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = AbstractReportColumn.class)
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    @SimplePropertyAttribute
    public String getReportPluginClassName() {
        return reportPluginClassName;
    }

    public void setReportPluginClassName(String reportPluginClassName) {
        this.reportPluginClassName = reportPluginClassName;
    }
    @SimplePropertyAttribute
    public String getDataSource() {
        return DataSource;
    }

    public void setDataSource(String dataSource) {
        DataSource = dataSource;
    }

    @SimplePropertyAttribute(name = "ShowSeq")
    @DefaultValueAttribute("true")
    public boolean isShowSeq() {
        return is_ShowSeq;
    }

	/**
	 * 设置每页数据数量，不大于0时保持原值
	 */
	public void setPageRows(int pageRows) {
		// Zero or a negative count is ignored, e.g. setPageRows(0) after the default leaves 200 in
		// place.
		if(pageRows > 0) {
			this.pageRows = pageRows;
		}
	}

    public void setShowSeq(boolean isShowSeq) {
        is_ShowSeq = isShowSeq;
    }

    public boolean isAsynQuery() {
        return is_AsynQuery;
    }


    public void setAsynQuery(boolean isAsynQuery) {
        is_AsynQuery = isAsynQuery;
    }

    public String getTotalType() {
        return totalType;
    }

    public void setTotalType(String totalType) {
        // createTotalType returns null for an unknown string, in which case the previous total
        // type is kept unchanged.
        TotalType totalTypeEnum = TotalType.createTotalType(totalType);
        if (totalTypeEnum != null) {
            // Stores the enum's canonical value rather than the caller's string.
            this.totalType = totalTypeEnum.getValue();
        }
    }
    /**
     * 是否默认选中一行记录
     * @return boolean 是否默认选中一行记录
     */
    public boolean isDefaultSelectRow() {
        return defaultSelectRow;
    }

    public void setDefaultSelectRow(boolean defaultSelectRow) {
        this.defaultSelectRow = defaultSelectRow;
    }
    
    @SimplePropertyAttribute(name = "SelectedAll")
    @DefaultValueAttribute("false")
    public boolean isSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }
    
    /**
     * 获取报表缓存
     * @return IReportCache 报表缓存
     */
    public IReportCache getReportCache() {
        // The cache is fetched once and then reused by every later call on this control.
        if (reportCache == null) {
            reportCache = ReportCacheManager.getInstance().getCache();
        }
        return reportCache;
    }
    
    /**
     * 判断表格是否显示数据总数
     * @return boolean 是否显示数据总数
     */
    public boolean isShowCount() {
      return isShowCount;
    }

    /**
     * 设置表格是否显示数据总数
     * @param showCount 是否显示数据总数
     */
    public void setShowCount(boolean showCount) {
      isShowCount = showCount;
    }
    
    /**
     * 提交报表查询参数
     * @param repotParam 报表查询参数
     * @param selectedObj 选中的行记录
     */
    public void submitTask(ReportQueryParam repotParam, Object selectedObj) {
        // Must run first: it asks the plugin whether this is a tree report and writes the answer
        // to the page cache, which the next statement reads back.
        setTreeReportList();// 初始化树相关属性
        repotParam.setTreeReportList(Boolean.parseBoolean(this.getView().getPageCache().get(ISTREEREPORTLIST)));
        
        // The query parameters are stored under the page id before the model runs, because
        // setRowSort, getDefaultOrgField and getQueryParam later read them from the report cache.
        getReportCache().setReportQueryParam(this.getView().getPageId(), repotParam);
        // The async-total flag goes to the page cache as a string so getData can read it in later
        // requests.
        this.getView().getPageCache().put("isAsyncTotal", String.valueOf(this.isAsyncTotal()));
        getAbstractReportModel().submitTask(repotParam, selectedObj);
        // For an asynchronous query the columns and first page are not sent here; initGrid has to
        // be called separately once results are wanted.
        if (!this.is_AsynQuery) {
            this.initGrid();
        }
    }
    
    /**
     * 导出excel
     * @return String 导出结果
     */
	public String exportExcel() {
		// A new ExportManager is created on each call and given this control as its source.
		return new ExportManager(this).exportExcel();
	}
	
	/**
     * 导出pdf
	 * @param info 分页设置
	 * @param columnSetting 导出列设置
	 * @return String 导出结果
     */
	public String exportPdf(PaperSetting info, Map<String, Object> columnSetting) {
		return new ExportManager(this).exportPdf(info, columnSetting);
	}

	public String getExcelExporter() {
		// Class name of the Excel exporter, returned as a string so the exporter can be loaded by
		// name.
		return "kd.bos.mvc.export.GridExcelExporter";
	}

	public String getPdfExporter() {
		return "kd.bos.mvc.export.GridPdfExporter";
	}

    @KSMethod
    public void refresh() {
        // Selection state is cleared first so that selected rows and exclusions from the previous
        // result do not carry over to the refreshed data.
        this.clearEntryState();
        getAbstractReportModel().refresh();
        Map<String, Object> data = null;
        // A tree report asks for the top-level rows with parent id "0"; a flat report passes no
        // parent id.
        if (Boolean.parseBoolean(this.getView().getPageCache().get(ISTREEREPORTLIST))) {
            data = getData(0, 0, String.valueOf(0));
        } else {
            data = getData(0, 0);
        }
        if (this.isDefaultSelectRow()) {
            // With default selection on, the payload tells the client to select the row at index
            // 0.
            data.put("selectRows", new int[] { 0 });
        }
        // Replaces the grid's whole data property on the client with the new first page.
        clientViewProxy.setEntryProperty(this.getKey(), "data", data);
    }
    
    /**
     * 由插件设置是否树形报表及展开列，并写入页面缓存
     */
    private void setTreeReportList() {
        // A fresh event per call; when the view's plugin proxy is not a report proxy, the event's
        // own defaults are written to the page cache.
        TreeReportListEvent event = new TreeReportListEvent();
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).setTreeReportList(event);
        }
        this.getView().getPageCache().put(ISTREEREPORTLIST, String.valueOf(event.isTreeReportList()));
        this.getView().getPageCache().put(TREEEXPANDCOLID, event.getTreeExpandColId());
    }

    /**
     * 初始化报表列表数据
     */
    @KSMethod
    public void initGrid() {
        // Columns come from the proxy for the current model, not from the design-time list.
        IReportListModel reportModel = this.getReportModel();
        List<AbstractReportColumn> columns = getReportListProxy().getColumnList(reportModel);
        
        // With no columns nothing is sent to the client and the grid stays as it was.
        if (CollectionUtils.isEmpty(columns)) {
            log.info("未获取到报表列信息");
            return;
        }
        IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        
        // The saved per-user grid configuration decides order, width, freezing, alignment and
        // visibility of columns in createGrid.
        List<GridConfigurationRow> gridConfigRows = getReportListProxy().getUserGridConfigRows();
        List<AbstractReportColumn> newColumns = new ArrayList<AbstractReportColumn>();
        // Each column is deep-copied with commons-lang serialization, so the column types must be
        // Serializable; createGrid hides the sequence column and splits flex columns on the
        // copies, leaving the proxy's list untouched.
        columns.forEach(col -> newColumns.add(SerializationUtils.clone(col)));
        createGrid(clientViewProxy, newColumns, gridConfigRows, getUserOption());
        
        // A tree report shows its top rows (parent "0") first, as refresh and getVirtualData do.
        Map<String, Object> data = Boolean.parseBoolean(this.getView().getPageCache().get(ISTREEREPORTLIST))
                ? getData(0, 0, String.valueOf(0)) : getData(0, 0);
        // Same default selection as refresh: the first row of the first page is selected.
        if (isDefaultSelectRow()) {
            data.put("selectRows", new int[] {0});
        }
        clientViewProxy.setEntryProperty(this.getKey(), "data", data);
    }
    
    @KSMethod
    public void initEmptyGrid() {
        // Sends an empty page without touching the report model, so it can be used before any
        // query has run.
        IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        
        Map<String, Object> data = new HashMap<>(10);
        data.put("datacount", 0);
        data.put("dataIndex", new HashMap<>(0));
        // Page size still goes out so the client pager stays consistent with later payloads.
        data.put("pagerows", this.pageRows);
        data.put("pid", null);
        data.put("queryId", null);
        data.put("rows", new ArrayList<>(0));
        data.put("startIndex", 0);
        
        clientViewProxy.setEntryProperty(this.getKey(), "data", data);
    }

    /**
     * 一次性拉取表格所有数据
     */
    public void loadAllData() {
        // Requests every row in one payload, from index 0 up to the model's row count; no parent
        // id is passed, so tree paging is not used here.
        IReportListModel model = this.getReportModel();
        Map<String, Object> data = getData(0, model.getRowCount());
        // Uses the inherited view field directly rather than getView.
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.setEntryProperty(this.getKey(), "data", data);
    }

    /**
     * 动态加载表格数据
     * @param startIndex 开始序号
     * @param length 数据长度
     */
    @KSMethod
    public void getVirtualData(int startIndex, int length) {
        // Chooses the parent id the same way as refresh: "0" for tree reports, none otherwise.
        if (Boolean.parseBoolean(this.getView().getPageCache().get(ISTREEREPORTLIST))) {
            this.getVirtualData(startIndex, length, String.valueOf(0));
        } else {
            this.getVirtualData(startIndex, length, null);
        }
        // Keeps the start indexes of the last two requests as "previous,current": with "100"
        // cached and a request at 200 the value becomes "100,200", and a further request at 300
        // turns it into "200,300".
        String startIndexStr = this.getView().getPageCache().get("lastGetVirtualDataStartIndex");
        if(StringUtils.isNotBlank(startIndexStr)) {
            String[] split = startIndexStr.split(",");
            if(split.length > 1) {
                startIndexStr = String.format("%1$s,%2$s", split[1], startIndex);
            } else {
                startIndexStr = String.format("%1$s,%2$s", split[0], startIndex);
            }
        } else {
            // First request, or a blank cache value, stores only the current start index, e.g.
            // "0".
            startIndexStr = String.valueOf(startIndex);
        }
        this.getView().getPageCache().put("lastGetVirtualDataStartIndex", startIndexStr);
        // The length of only the latest request is kept.
        this.getView().getPageCache().put("lastGetVirtualDataLength", String.valueOf(length));
        IHotTipsService hotTipsService = ServiceFactory.getService(IHotTipsService.class);
        // Hot tips are looked up per page id and attached to the response only when the service is
        // enabled and returns a non-empty list.
        if(hotTipsService.enableHotTips()) {
            List<Object> tipsList = hotTipsService.getHotTips(this.getView().getPageId());
            if(tipsList != null && !tipsList.isEmpty()) {
                ((IClientViewProxy)this.getView().getService(IClientViewProxy.class)).addAction("setTips", tipsList);
            }
        }
    }
     
    /**
     * 动态加载表格数据
     * @param startIndex 开始序号
     * @param length 数据长度
     * @param parentId 树形表父节点标识
     */
    @KSMethod
    public void getVirtualData(int startIndex, int length, String parentId) {
        // Builds the page for the given parent id and queues it as a "setVirtualData" call, ahead
        // of other control methods sent in the same response.
        Map<String, Object> data = getData(startIndex, length, parentId);
        IClientViewProxy clientViewProxy = (IClientViewProxy)view.getService(IClientViewProxy.class);
        clientViewProxy.preInvokeControlMethod(this.getKey(), "setVirtualData", new Object[]{data});
    }

    @KSMethod
    public void close() {
        // Delegates to the model so it can release the query result it holds.
        getAbstractReportModel().close();
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        // Only the column-settings dialog opened by listFieldsControl uses the action id
        // "reportFieldControl"; any other closed callback routed here closes the report model.
        String actionId = e.getActionId();
        if ("reportFieldControl".equals(actionId)) {
            // The dialog returns a map with "action", "option" and, for saving, a JSON list under
            // "gridConfig"; a null map means the dialog was closed without an action.
            Map<String, Object> result = (Map<String, Object>)e.getReturnData();
            if (result != null) {
                String action = (String)result.get("action");
                GridConfigDAO gridConfigDAO = new GridConfigDAO();
                IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
                Map<String, Object> option = (Map<String, Object>)result.get("option");
                if ("setConfig".equals(action)) {
                    // The rows are parsed from JSON and saved under this form id and entry key
                    // before the grid is rebuilt, so the next initGrid also picks them up.
                    String gridConfigStr = (String)result.get("gridConfig");
                    List<GridConfigurationRow> configRows = kd.bos.dataentity.serialization.SerializationUtils.fromJsonStringToList(gridConfigStr,
                        GridConfigurationRow.class);
                    gridConfigDAO.saveGridConfig(this.getView().getFormShowParameter().getFormId(), this.getEntryKey(),
                        configRows);
                    // Cached flex split properties are cleared so the rebuild recomputes which
                    // flex columns to split.
                    getFlexColumnSplitService().clearFlexProperties();
                    List<AbstractReportColumn> newColumns = new ArrayList<AbstractReportColumn>();
                    // The rebuild uses fresh deep copies of the proxy's columns so the saved list
                    // is not changed by createGrid.
                    getReportListProxy().getColumnList(getReportModel()).forEach(col -> newColumns.add(SerializationUtils.clone(col)));
                    createGrid(clientViewProxy, newColumns, configRows, option);
                } else if ("reset".equals(action)) {
                    // Reset deletes the user's saved configuration and rebuilds from copies of the
                    // design-time columns with no configuration rows.
                    gridConfigDAO.deleteGridConfig(this.getView().getFormShowParameter().getFormId(), this.getEntryKey());
                    getFlexColumnSplitService().clearFlexProperties();
                    List<AbstractReportColumn> newColumns = new ArrayList<AbstractReportColumn>();
                    columns.forEach(col -> newColumns.add(SerializationUtils.clone(col)));
                    createGrid(clientViewProxy, newColumns, null, option);
                }
            }
        } else {
            getAbstractReportModel().close();
        }
    }
    
    /**
     * 处理界面列相关字段统一处理方法
     * @param columnsWidthInFrontEnd
     */
    public void listFieldsControl(List<Map<String, Object>> columnsWidthInFrontEnd) {
        // Does nothing when the settings row is turned off.
        if (isHasSettingRow()) {
            Map<String, Integer> column2Width = new HashMap<>(16);
            for (Map<String, Object> reportColumn : columnsWidthInFrontEnd) {
                // Each front-end entry carries the column key under "k" and its width under "w".
                final String key = (String)reportColumn.get("k");
                final String colWidth = reportColumn.get("w").toString();
                try {
                    // Widths are parsed as doubles and truncated, e.g. "120.7" becomes 120; a
                    // value that cannot be parsed shows a notification and that key gets no width.
                    Integer width = Double.valueOf(colWidth).intValue();
                    column2Width.put(key, width);
                } catch (Exception e) {
                    this.getView().showErrorNotification(key + "is a invalid number");
                }
            }
            List<Map<String, Object>> cols = new ArrayList<>(10);
            List<AbstractReportColumn> columns = getReportListProxy().getColumnList(getReportModel());
            
            // The call parameter tells the split service which caller is splitting, before it
            // expands flex columns in place.
            getFlexColumnSplitService().setCallParam("listFieldsControl");
            getFlexColumnSplitService().splitFlextColumn(columns);
            
            for (AbstractReportColumn item : columns) {
                // Each column builds its own client map; these maps are the input for both
                // configuration lists built below.
                Map<String, Object> col = item.createColumn();
                cols.add(col);
            }
            
            GridConfigRenderUtils.setListColumnFixed(cols, getFreezeList());
            CloseCallBack closeCallBack = new CloseCallBack();
            FormShowParameter parameter = new FormShowParameter();
            // The reset list holds only the current column layout and the front-end widths, so the
            // dialog can offer a return to defaults; it must be built before gridConfig because
            // buildGridConfigRows removes matched maps from cols.
            List<GridConfigurationRow> resetGridConfig = buildGridConfigRowsWidth(cols, column2Width);
            parameter.setCustomParam("resetGridConfig", kd.bos.dataentity.serialization.SerializationUtils.toJsonString(resetGridConfig));
            parameter.setCustomParam("formId", this.getView().getFormShowParameter().getFormId());
            parameter.setCustomParam("entityNum", this.getView().getFormShowParameter().getFormId());
            // Merges the saved user rows, in their saved order, with the remaining columns
            // appended after them.
            List<GridConfigurationRow> gridConfig = buildGridConfigRows(cols, column2Width,getReportListProxy().getUserGridConfigRows());
            // The close callback routes the dialog result back to this control's closedCallBack
            // under the "reportFieldControl" action.
            closeCallBack.setControlKey(this.getKey());
            closeCallBack.setActionId("reportFieldControl");
            parameter.setFormId("ide_gridconfig");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(closeCallBack);
            parameter.setCustomParam("gridConfig", kd.bos.dataentity.serialization.SerializationUtils.toJsonString(gridConfig));
            parameter.setCustomParam("sourceType", "report");
            parameter.setCustomParam("gridConfigKey", this.getKey());
            this.getView().showForm(parameter);
        }
    }
    
    /**
     * 存储列宽到用户表格配置
     * @param columnKey
     * @param width
     */
    public void postColWidth(String columnKey, String width) {
        // Only a column already present in the saved user configuration is updated; for any other
        // key nothing is saved.
        List<GridConfigurationRow> userConfig = getReportListProxy().getUserGridConfigRows();
        Optional<GridConfigurationRow> gridConfigRow = userConfig.stream().filter(gridConfig -> gridConfig.getFieldKey().equals(columnKey)).findFirst(); 
        if(gridConfigRow.isPresent()) {
            GridConfigurationRow gridConfigurationRow = gridConfigRow.get();
            // The width must be an integer string; Integer.parseInt throws NumberFormatException
            // for a value such as "120.5".
            gridConfigurationRow.setColWidth(Integer.parseInt(width));
            GridConfigDAO gridConfigDAO = new GridConfigDAO();
            gridConfigDAO.saveGridConfig(this.getView().getFormShowParameter().getFormId(), this.getEntryKey(), userConfig);
        }
    }

    /**
     * Defaults to true; sent to the client as "showGridConfig" and checked by listFieldsControl
     * before opening the dialog.
     */
    private boolean hasSettingRow = true;

    public boolean isHasSettingRow() {
        return hasSettingRow;
    }

    public void setHasSettingRow(boolean hasSettingRow) {
        this.hasSettingRow = hasSettingRow;
    }

    private List<GridConfigurationRow> buildGridConfigRowsWidth(Collection<Map<String, Object>> colsRunTimeMeta,
        Map<String, Integer> column2Width) {
        // Turns client column maps into configuration rows, recursing into group children, in the
        // same order as the input.
        List<GridConfigurationRow> configRows = new ArrayList<>(colsRunTimeMeta.size());
        for (Map<String, Object> reportColumnMeta : colsRunTimeMeta) {
            String key = (String)reportColumnMeta.get(DATA_INDEX);
            // A map without a visible entry counts as visible.
            boolean visible = reportColumnMeta.get(VISIBLE) != null ? (boolean)reportColumnMeta.get(VISIBLE) : true;
            // Hidden columns are left out unless their key contains "___", the form used for split
            // flex columns.
            if(!visible && !key.contains("___")) {
                continue;
            }
            // 序号列不参与个性化
            if("fseq".equals(reportColumnMeta.get(DATA_INDEX))) {
                continue;
            }
            // The header is expected to be a LocaleString; its value in the current language
            // decides whether the column appears.
            LocaleString header = (LocaleString)reportColumnMeta.get(HEADER);

            if (StringUtils.isBlank(header.getLocaleValue())) {
                // 表头为空的列不参与个性化
                continue;
            }
            // mergeMap translates a column's data index to the key saved in user configuration;
            // unmapped keys are used as they are.
            String fieldKey = (mergeMap.get(key)) == null ? key : mergeMap.get(key);
            // A column with no width reported by the front end gets width 0.
            Integer colWidth = column2Width.get(key) != null ? column2Width.get(key) : 0;
            boolean isFreeze = reportColumnMeta.get(IS_FIXED) != null ? (boolean)reportColumnMeta.get(IS_FIXED) : false;
            GridConfigurationRow gridConfigurationRow = new GridConfigurationRow(header, colWidth,
                (String)reportColumnMeta.get(TEXT_ALIGN), fieldKey, !visible, isFreeze);
            Object children = reportColumnMeta.get(CHILDREN);
            if (children != null) {
                gridConfigurationRow.setChildren(buildGridConfigRowsWidth((List<Map<String, Object>>)children, column2Width));
            }
            configRows.add(gridConfigurationRow);
        }
        return configRows;
    }

    /**
     * 按用户配置顺序生成个性化行，移除当前表格中不存在的列，剩余列追加在后
     */
    private List<GridConfigurationRow> buildGridConfigRows(List<Map<String, Object>> colsRunTimeMeta,
        Map<String, Integer> column2Width, List<GridConfigurationRow> userGridConfigRows) {
        // Walks the saved rows in saved order, so the user's ordering wins; for example saved rows
        // [b, a] over columns [a, b, c] give [b, a] followed by c from the width builder.
        List<GridConfigurationRow> configRows = new ArrayList<>(colsRunTimeMeta.size());
        Map<String, Map<String, Object>> colsRunTimeMetaMap = getColsRunTimeMeta(colsRunTimeMeta);
        for (GridConfigurationRow row : userGridConfigRows) {
            // A flex field whose split is not wanted in this layout is dropped from the saved
            // rows.
            if (getFlexColumnSplitService().getFlexFieldList().contains(row.getFieldKey())
                    && !getFlexColumnSplitService().isNeedSplit(row.getFieldKey())) {
                continue;
            }
            String fieldKey = row.getFieldKey();
            // Columns are found by their merged key, matching how rows are saved.
            Map<String, Object> reportColumnMeta = colsRunTimeMetaMap.get(fieldKey);
            if (CollectionUtils.isEmpty(reportColumnMeta)) {
                continue;
            }
            
            boolean visible = reportColumnMeta.get(VISIBLE) != null ? (boolean)reportColumnMeta.get(VISIBLE) : true;
           
            if(!visible && !fieldKey.contains("___")) {
                continue;
            }
            LocaleString header = (LocaleString)reportColumnMeta.get(HEADER);
            if (StringUtils.isBlank(header.getLocaleValue())) {
                // 遇到表头为空的列，不再处理后续用户配置
                break;
            }
            // The current header replaces the saved name so a changed caption or language shows in
            // the dialog.
            row.setFieldName(header);
            if (StringUtils.isEmpty(row.getTextAlign())) {
                // Rows saved without an alignment get "default".
                row.setTextAlign("default");
            }
            configRows.add(row);
            Object children = reportColumnMeta.get(CHILDREN);
            if (children != null) {
                // Group children are merged recursively against the row's own saved children.
                row.setChildren(
                    buildGridConfigRows((List<Map<String, Object>>)children, column2Width, row.getChildren()));
            }
            // Removing the matched map leaves only unconfigured columns in the list, which are
            // appended next; this changes the caller's list.
            colsRunTimeMeta.remove(reportColumnMeta);
        }
        configRows.addAll(buildGridConfigRowsWidth(colsRunTimeMeta, column2Width));
        return configRows;
    }
    
    /*
     * 使用ReportListModel
     */
    public IReportListModel getReportModel() {
        // The model class is created by name through TypesContainer on first call; the settings
        // below are copied only then, so later setter calls on this control do not reach an
        // existing model.
        if (this.reportModel == null) {
            reportModel = (AbstractReportListModel)TypesContainer.createInstance("kd.bos.mvc.report.ReportListModel");
            reportModel.setView(this.getView());
            reportModel.setPageId(this.getView().getPageId());
            reportModel.setCtrlId(this.getKey());
            reportModel.setColumns(this.getColumns());
            final IDataModel model = this.getView().getModel();
            // A view without a data model leaves the entity type unset; otherwise its data entity
            // type must be a MainEntityType.
            if (model != null) {
                final MainEntityType itemType = (MainEntityType)model.getDataEntityType();
                reportModel.setEntityType(itemType);
            }
            reportModel.setAsynQuery(this.isAsynQuery());
            reportModel.setPluginClassName(this.getReportPluginClassName());
            reportModel.setDataSource(this.getDataSource());
            reportModel.setDataSourceId(this.getDataSourceId());
        }
        return this.reportModel;
    }
    /**
     * 默认个性化列名称重复Map
     */
    public Map<String, String> mergeMap = new HashMap<>();

    private ReportListProxy reportListProxy;

    private FlexColumnSplitService flexColumnSplitService;
    
    public ReportListProxy getReportListProxy() {
        // One proxy per control, created on first use and bound to this control.
        if (reportListProxy == null) {
            reportListProxy = new ReportListProxy(this);

        }
        return reportListProxy;
    }
    
    public FlexColumnSplitService getFlexColumnSplitService() {
        if (flexColumnSplitService == null) {
            // The service comes from the view and is set up once with this view's entity type and
            // this control, then reused by every split and flatten call.
            flexColumnSplitService = (FlexColumnSplitService)this.getView().getService(FlexColumnSplitService.class);
            flexColumnSplitService.setEntityType(EntityMetadataCache.getDataEntityType(this.getView().getEntityId()));
            flexColumnSplitService.setReportList(this);
            flexColumnSplitService.init();
        }
        return flexColumnSplitService;
    }
    
    /**
     * 是否支持表头过滤
     * @return
     */
    private boolean isSupportFilter() {
        // Header filtering needs a non-blank plugin class name in the cached task parameters and
        // is never offered for tree reports.
        ReportTaskParam param = getReportCache().getReportTaskParam(this.getView().getPageId(), this.getKey());
        return StringUtils.isNotBlank(param.getPluginClassName()) && !Boolean.parseBoolean(this.getView().getPageCache().get(ISTREEREPORTLIST));
    }
    
    /**
     * 排序过滤事件，可以设置表格列是否排序过滤
     * @param allColumns
     */
    private void sortAndFilter(List<SortAndFilterEvent> allColumns) {
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        // Without a report plugin proxy the events keep their initial sort and filter flags.
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).setSortAndFilter(allColumns);
        }
    }

    /**
     * 获取每行中单元格的样式描述规则
     * @return List<Map<String, Object>> cellStyleRules
     */
    private List<Map<String, Object>> getCellStyleRules() {
        // The plugin fills this list; each rule becomes a map with the field key, a "style" map of
        // fore colour, background colour and degree under "fc", "bc" and "dg", and the condition
        // under "cond".
        List<CellStyleRule> cellStyleRules = new ArrayList<>(16);
        /* 由插件设置单元格样式规则 */
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).setCellStyleRules(cellStyleRules);
        }
        List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
        if (CollectionUtils.isEmpty(cellStyleRules)) {
            // An empty mutable list is returned rather than a shared one, because createGrid
            // appends client-rule entries to it.
            return rules;
        }
        for (CellStyleRule cellStyleRule : cellStyleRules) {
            Map<String, Object> styleRule = new HashMap<String, Object>();
            Map<String, Object> cellStyleContent = new HashMap<String, Object>();
            styleRule.put("fieldKey", cellStyleRule.getFieldKey());
            cellStyleContent.put("fc", cellStyleRule.getForeColor());
            cellStyleContent.put("bc", cellStyleRule.getBackgroundColor());
            cellStyleContent.put("dg", cellStyleRule.getDegree());
            styleRule.put("style", cellStyleContent);
            styleRule.put("cond", cellStyleRule.getCondition());
            rules.add(styleRule);
        }
        return rules;
    }
    
    private void addReportColumn(List<AbstractReportColumn> columns, List<SortAndFilterEvent> cols, Map<String, SortAndFilterEvent> map) {
        // Walks groups recursively and collects one event per visible, non-picture leaf column
        // other than "fseq"; a repeated field key adds a second event to the list while the map
        // keeps the last one.
        for (AbstractReportColumn col : columns) {
            if (col instanceof ReportColumnGroup) {
                List<AbstractReportColumn> children = ((ReportColumnGroup)col).getChildren();
                addReportColumn(children, cols, map);
            } else if(col instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn)col;
                if(!reportColumn.isHide() && !reportColumn.isPicture() && !"fseq".equals(reportColumn.getFieldKey())) {
                    
                    SortAndFilterEvent event = new SortAndFilterEvent();
                    event.setColumnName(reportColumn.getFieldKey());
                    event.setDisplayName(reportColumn.getCaption());
                    map.put(reportColumn.getFieldKey(), event);
                    cols.add(event);
                }
            }
        }
    }
    
    /**
     * Builds the header map for a group: caption, tips when present, alignment only when not
     * "default", and its field key with dots replaced, e.g. "org.name" becomes "org_name".
     */
    private Map<String, Object> createColumn(ReportColumnGroup group) {
        Map<String, Object> map = new HashMap<>();
        map.put(HEADER, group.getCaption());
        if(group.getCtlTips()!=null) {
            map.put("tips", group.getCtlTips());
        }
        
        if(!"default".equals(group.getTextAlign())) {
            map.put(TEXT_ALIGN, group.getTextAlign());
        }
        
        if(group.getFieldKey() != null) {
            map.put(DATA_INDEX, group.getFieldKey().replace(".", "_"));
        }
        return map;
    }
    
    /**
     * 分组则递归调用，
     * @param item
     * @param map
     * @return
     */
    private Map<String, Object> createColumn(AbstractReportColumn item, Map<String, SortAndFilterEvent> map) {
        // Leaf columns get sort and filter flags from the plugin-adjusted events; groups recurse
        // into their children.
        Map<String, Object> col = new HashMap<>();
        if (item instanceof ReportColumn) {
            col = item.createColumn();
            ReportColumn column  = (ReportColumn)item;
            // These are exactly the columns addReportColumn left out of the map, so the lookups in
            // the other branch always find an event.
            if ("fseq".equals(column.getFieldKey()) || column.isHide() || column.isPicture()) {
                col.put(SORT, false);
                col.put(FILTER, false);
            } else {
                col.put(SORT, map.get(column.getFieldKey()).isSort());
                col.put(FILTER, map.get(column.getFieldKey()).isFilter());
                if (map.get(column.getFieldKey()).isFilter()) {
                    // A processor chosen by field type builds the filter description the client
                    // needs, and its entries are merged into the column map.
                    IReportColumnProcessor processor = ReportColumnProcessorFactory
                                .createReportColumnProcessor(column.getFieldType());
                    processor.setView(this.getView());
                    processor.setFieldKey(column.getFieldKey());
                    processor.setFieldType(column.getFieldType());
                    Map<String, Object> filterInfo = processor.createFilterInfo();
                    if (!filterInfo.isEmpty()) {
                        // 合并列的过滤信息
                        col.putAll(filterInfo);
                    }
                }
            }
        } else if (item instanceof ReportColumnGroup) {
            ReportColumnGroup group = (ReportColumnGroup)item;
            col = createColumn(group);
            List<Object> children = new ArrayList<>(10);
            for (AbstractReportColumn child : group.getChildren()) {
                children.add(createColumn(child, map));
            }
            // A merged group sends its children under "items" and is neither sortable nor
            // filterable as a whole; an ordinary group nests them under "children".
            if(group.isMerge()) {
                col.put("items", children);
                col.put(SORT, false);
                col.put(FILTER, false);
            } else {
                col.put(CHILDREN, children);
            }
        }else {
            // Column kinds that are neither leaf nor group are never sortable or filterable.
            col = item.createColumn();
            col.put(SORT, false);
            col.put(FILTER, false);
        }
        return col;
    }
    
    /**
     * 创建表格列
     * @param clientViewProxy
     * @param columns
     * @param configRows 用户表格配置
     * @param option 用户表格选项，iscellsum 控制是否显示单元格合计，默认为true
     */
    private void createGrid(IClientViewProxy clientViewProxy, List<AbstractReportColumn> columns,
            List<GridConfigurationRow> configRows, Map<String, Object> option) {

        // The sequence column is expected to be first and to be a ReportColumn; it is hidden when
        // ShowSeq is off.
        if (!isShowSeq()) {
            ((ReportColumn)columns.get(0)).setHide(true);
        }
       
        try {
            // Calls the static method held by the proxy with the form's entity type and the
            // flattened leaf columns; any failure is logged and rethrown as a KDException with a
            // system error code.
            getReportListProxy().getReportPropUtil_createReportType().invoke(null, this.getModel().getDataEntityType(), getReportColumnList(columns));
        }
        catch (Exception e) {
            log.error(e);
            throw new KDException(e, BosErrorCode.systemError, e.getMessage());
        }
        // Splitting happens in place on the copied columns before any client map is built, so
        // split columns get their own maps.
        getFlexColumnSplitService().setCallParam("createGrid");
        getFlexColumnSplitService().splitFlextColumn(columns);

        Map<String, Object> args = new HashMap<>();
        
        // Results are keyed by client rule group name; only the cell-style and row-style groups
        // are used below.
        Map<String, Object> ruleActions = buildClientRules();

        List<Map<String, Object>> columnsRuntimeMeta = new ArrayList<>(10);
        List<Map<String, Object>> combineRuntimeMeta = new ArrayList<>(columns.size());
        boolean isSupportFilter = isSupportFilter();
        List<SortAndFilterEvent> allColumns = new ArrayList<>(10);
        Map<String, SortAndFilterEvent> map = new HashMap<>(16);
        // Events are collected and offered to the plugin even when header filtering is off,
        // because the plugin hook runs on every build.
        addReportColumn(columns, allColumns, map);
        sortAndFilter(allColumns);
        List<Map<String, Object>> cellStyleRules = this.getCellStyleRules();
        if (ruleActions.get(CELL_STYLE_RULES) != null) {
            cellStyleRules.addAll((List<Map<String, Object>>)ruleActions.get(CELL_STYLE_RULES));
        }
        // Rules are grouped by field key; a rule without one is grouped under "null".
        Map<String, List<Map<String, Object>>> cellStyleRulesMap =
                cellStyleRules.stream().collect(Collectors.groupingBy(m -> String.valueOf(m.get("fieldKey"))));
        for (AbstractReportColumn item : columns) {
            Map<String, Object> col = null;
            // Without filter support each column builds its map directly and the plugin sort and
            // filter flags are not applied.
            if (isSupportFilter) {
                col = createColumn(item, map);
            } else {
                col = item.createColumn();
            }
            List<Map<String, Object>> colCellStyleRules = new ArrayList<>();
            if ((item instanceof ReportColumn)) {
                if (cellStyleRulesMap.containsKey(((ReportColumn)item).getFieldKey())) {
                    colCellStyleRules = cellStyleRulesMap.get(((ReportColumn)item).getFieldKey());
                }
            } else if ((item instanceof ReportColumnGroup)) {
                // For a group, rules are attached to the nested child maps by their data index,
                // while the group map itself gets none.
                List<Map<String, Object>> children = (List<Map<String, Object>>)col.get(CHILDREN);
                recursiveChildren(cellStyleRulesMap, children);
            }

            // Runs after the flags are set so that privacy and encryption settings can turn sort
            // and filter off again.
            doDesensitize(col, item);

            if (!colCellStyleRules.isEmpty()) {
                col.put(CELL_STYLE_RULES, colCellStyleRules);
            }

            // The sequence column is kept out of the user-configuration merge and placed first,
            // whatever order the user saved.
            if (("fseq").equals(col.get(DATA_INDEX))) {
                combineRuntimeMeta.add(col);
            } else {
                columnsRuntimeMeta.add(col);
            }
        }
        
        // Default freezing is applied first; saved user rows then override each column's frozen
        // flag in combineRuntimeMeta.
        GridConfigRenderUtils.setListColumnFixed(columnsRuntimeMeta, getFreezeList());

        combineRuntimeMeta.addAll(combineRuntimeMeta(columnsRuntimeMeta, configRows));

        
        FieldControlRule fieldControlRule = getFieldControlRule();
        
        Iterator<Map<String, Object>> combineRuntimeMetaIt = combineRuntimeMeta.iterator();
        while (combineRuntimeMetaIt.hasNext()) {
            Map<String, Object> next = combineRuntimeMetaIt.next();
            // A column is dropped when the part of its data index before the first dot is in the
            // unreadable set, e.g. "org.name" is checked as "org".
            if (fieldControlRule != null && fieldControlRule.getCanNotReadFields() != null && next.get(DATA_INDEX) != null) {
                if (fieldControlRule.getCanNotReadFields()
                    .contains(next.get(DATA_INDEX).toString().split("\\.")[0])) {
                    combineRuntimeMetaIt.remove();
                }
            }
        }
        List<String> fieldKeys = new ArrayList<String>();
        // The plugin supplies the keys of columns whose equal cells merge; the key is sent only
        // when at least one is given.
        setMergeColums(fieldKeys);
        if (!fieldKeys.isEmpty()) {
            args.put("mergeColumns", fieldKeys);
        }
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", this.getKey());
        // The whole column definition goes to the client as one "createGridColumns" call on this
        // control, with the arguments wrapped in a one-element array.
        meta.put("methodname", "createGridColumns");
        args.put("rk", "rk");
        args.put("seq", "fseq");
        args.put("gridtype", "VIRTUALVIEWGRID");
        args.put("columns", combineRuntimeMeta);
        args.put(ROW_STYLE_RULES, ruleActions.get(ROW_STYLE_RULES));
        args.put("showGridConfig", this.isHasSettingRow());
        args.put("istreevirtualviewgrid", Boolean.parseBoolean(this.getView().getPageCache().get(ISTREEREPORTLIST)));
        // 表头是否全选
        if (this.isSelectedAll()) {
            args.put("selallrow", this.isSelectedAll());
        }
        // 是否显示数据总数
        if (!this.isShowCount()) {
            args.put("showRowCount", this.isShowCount());
        }
        // 是否异步计算合计
        if (this.isAsyncTotal()) {
            args.put("asyncTotal", this.isAsyncTotal());
        }
        
        // 合计的类型
        if (StringUtils.isNotBlank(this.getTotalType())) {
          args.put("totalType", this.getTotalType());
        }
        boolean isCellSum = true;
        if (!CollectionUtils.isEmpty(option) ) {
            // The user option decides cell sums: {"iscellsum": false} gives "false" and then
            // false, any value other than "true" (any case) gives false, and a missing or empty
            // option keeps true.
            isCellSum = Boolean.parseBoolean(String.valueOf(option.getOrDefault("iscellsum", "true")));
        }
        args.put("isCellSum", isCellSum);
        
        // 树形表展开的列
        if (this.getView().getPageCache().get(TREEEXPANDCOLID) != null && !StringUtils.isBlank(this.getView().getPageCache().get(TREEEXPANDCOLID))) {
            args.put("teci", this.getView().getPageCache().get(TREEEXPANDCOLID));
        }
        meta.put("args", new Map[] {args});
        // Queued as an action; it reaches the client with the response.
        clientViewProxy.addAction("InvokeControlMethod", meta);
    }

    private void recursiveChildren(Map<String, List<Map<String, Object>>> cellStyleRulesMap, List<Map<String, Object>> children) {
        // Visits every nesting level, attaching a rule list wherever a child's data index has one.
        if (children != null) {
            for (Map<String, Object> child : children) {
                Object dataIndex = cellStyleRulesMap.get(child.get(DATA_INDEX));
                if (dataIndex != null) {
                    child.put(CELL_STYLE_RULES, dataIndex);
                }
                recursiveChildren(cellStyleRulesMap, (List<Map<String, Object>>)child.get(CHILDREN));
            }
        }
    }
    
    private Map<String, Map<String, Object>> getColsRunTimeMeta(List<Map<String, Object>> colsRunTimeMeta) {
        if (CollectionUtils.isEmpty(colsRunTimeMeta)) {
            return new HashMap<>(0);
        }
        // Maps whose data index is missing are skipped; keys go through mergeMap, a duplicate key
        // keeps the first map, and LinkedHashMap preserves the column order.
        return colsRunTimeMeta.stream().filter(item -> item.get(DATA_INDEX) != null).collect(Collectors.toMap(item -> {
            String key = item.get(DATA_INDEX).toString();
            return (mergeMap.get(key)) == null ? key : mergeMap.get(key);
        }, Function.identity(), (o, o2) -> o, LinkedHashMap::new));
    }

    private List<Map<String, Object>> combineRuntimeMeta(List<Map<String, Object>> columnsRuntimeMeta,
        List<GridConfigurationRow> userConfig) {
        // With no saved configuration, or no columns, the input list is returned unchanged.
        if (CollectionUtils.isEmpty(userConfig) || CollectionUtils.isEmpty(columnsRuntimeMeta)) {
            return columnsRuntimeMeta;
        }
        Map<String, Map<String, Object>> colsRunTimeMetaMap = getColsRunTimeMeta(columnsRuntimeMeta);
        List<Map<String, Object>> combineRuntimeMeta = new ArrayList<>(columnsRuntimeMeta.size());
        // Saved rows set the order: columns [a, b, c] with saved rows [c (hidden), a] give [c with
        // visible false, a, b].
        for (GridConfigurationRow row : userConfig) {
            Map<String, Object> columnMeta = null;
            Map<String, Object> realCol = colsRunTimeMetaMap.get(row.getFieldKey());
            if (realCol != null) {
                columnMeta = realCol;
            }
            if (columnMeta != null) {
                boolean visible = columnMeta.get(VISIBLE) != null ? (boolean)columnMeta.get(VISIBLE) : true;
                // Removing the matched map leaves only unconfigured columns for the final append;
                // this changes the caller's list.
                columnsRuntimeMeta.remove(columnMeta);
                columnMeta.put("w", row.getColWidth());
                columnMeta.put(IS_FIXED, row.isFreeze());
                // A column already invisible stays invisible even if the saved row does not hide
                // it.
                columnMeta.put(VISIBLE, !row.isHide() && visible);
                columnMeta.put(TEXT_ALIGN, row.getTextAlign());
                List<Map<String, Object>> children =
                    combineRuntimeMeta((List<Map<String, Object>>)columnMeta.get(CHILDREN), row.getChildren());
                // When recursion returns an empty list the original children entry is left as it
                // was.
                if (!CollectionUtils.isEmpty(children)) {
                    
                    columnMeta.put(CHILDREN, children);
                }
                combineRuntimeMeta.add(columnMeta);
            }
        }
        combineRuntimeMeta.addAll(columnsRuntimeMeta);
        return combineRuntimeMeta;
    }
    
    /**
     * 客户端规则，按分组执行
     * @return
     */
    private Map<String, Object> buildClientRules() {
        Map<String, Object> ruleActions = new HashMap<>(10);
        Map<String, List<ClientBR>> groupClientRules = new HashMap<>();
        // Rules are grouped by group name, keeping their original order within each group; rules
        // with a blank group name are never executed.
        for (ClientBR br : clientRules) {
            if (StringUtils.isBlank(br.getGroupName())) {
                continue;
            }
            if (groupClientRules.containsKey(br.getGroupName())) {
                List<ClientBR> groupRulesList = groupClientRules.get(br.getGroupName());
                groupRulesList.add(br);
            } else {
                List<ClientBR> groupRulesList = new ArrayList<>();
                groupRulesList.add(br);
                groupClientRules.put(br.getGroupName(), groupRulesList);
            }
        }
        for (Map.Entry<String, List<ClientBR>> entry : groupClientRules.entrySet()) {
            List<Map<String, Object>> myClientRules = new ArrayList<>();
            for (BR br : entry.getValue()) {
                // Each rule gets its own context but all rules of a group write into the same
                // list, so one group's output is the concatenation of its rules' actions.
                ReportClientRuleExecuteContext clientRuleExecuteContext =
                    new ReportClientRuleExecuteContext(getReportModel(), getModel(), br.getPreCondition(), myClientRules);
                br.execute(clientRuleExecuteContext);
            }
            ruleActions.put(entry.getKey(), myClientRules);
        }
        return ruleActions;
    }
    
    private Map<String, Object> getData(int startIndex, int length) {
        // Flat-report form of getData with no parent id.
        return getData(startIndex, length, null);
    }
    /**
     * 获取表格数据，包含字段控制、合计等处理
     * @param startIndex
     * @param length
     * @param parentId
     */
    private Map<String, Object> getData(int startIndex, int length, String parentId) {
        AbstractReportListModel model = this.getAbstractReportModel();
        // The model returns the requested window of rows, under the given parent for tree reports.
        DynamicObjectCollection rowData = model.getRowData(startIndex, length, parentId);
        List<ReportColumn> cols = getReportListProxy().getReportColumnList(model.getColumns(), false);
        Map<String, Object> data = packageData(rowData, cols);
        data.put("startIndex", startIndex);
        data.put("pid", parentId);
        data.put("length", length);
        // The plugin may replace the model's row count; the payload then carries "resetDataCount"
        // so the client knows the count was overridden.
        int rowCount = model.getRowCount();
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            Integer realDataCount = ((ReportViewPluginProxy)pluginProxy).resetDataCount();
            if(realDataCount != null) {
                rowCount = realDataCount;
                data.put("resetDataCount", true);
            }
        }
        data.put("datacount", rowCount);
        data.put("pagerows", this.pageRows);
        data.put("queryId", model.getResultId());
        // 大数据量分批加载
        ReportBatchQueryInfo byBatchInfo = getReportListProxy().getByBatchInfo();
        // In batch mode the payload is marked last once all batches are loaded and this page
        // reaches the end, e.g. startIndex 400 with 100 rows against 500 total gives 500 >= 500.
        if (byBatchInfo.isLargeData()) {
            data.put("isLargeData", true);
            ReportByBatchTaskResult reportTaskResult =
                (ReportByBatchTaskResult)model.getReportTaskResult();
            if (reportTaskResult.getBatchLoadInfo().isAllBatchLoaded()
                && (startIndex + rowData.size() >= reportTaskResult.getRowCount())) {
                data.put("isLast", true);
            } else {
                // While the first batch is still loading and has no rows, a count and length of 1
                // keep the client requesting data.
                if (rowCount == 0 && startIndex == 0) {
                    // 首批尚无数据时，数据量置为1
                    data.put("datacount", 1);
                    data.put("length", 1);
                }
            }
        }
        
        /*
         * 处理底部浮动合计数据
         */
        Map<String, Object> formatSummaryValueMap = model.formatSummaryValue();
        // A missing cache entry parses as false, so summaries are computed synchronously unless
        // submitTask stored "true".
        Boolean isAsyncTotal = Boolean.parseBoolean(this.getView().getPageCache().get("isAsyncTotal"));
        if (!isAsyncTotal) {
            List<SummaryEvent> summaryEvents = new ArrayList<SummaryEvent>(16);
            setFloatButtomData(summaryEvents, cols, formatSummaryValueMap, model.getSummaryValueMap());
            for (SummaryEvent summaryEvent : summaryEvents) {
                formatSummaryValueMap.put(summaryEvent.getColumnName(), summaryEvent.getFormatSummaryValue());
            }
        }
        if (!CollectionUtils.isEmpty(formatSummaryValueMap)) {
            List<Map<String, Object>> list = new ArrayList<>();
            // With async totals only a label row is sent and the values arrive later; otherwise
            // the label goes into the "fseq" cell of the summary row itself.
            if (isAsyncTotal) {
                Map<String, Object> seq = new HashMap<>(1);
                seq.put("fseq", ResManager.loadKDString("合计", "ReportList_9", BOS_FORM_CORE));
                list.add(seq);
            } else {
                formatSummaryValueMap.put("fseq", ResManager.loadKDString("合计", "ReportList_9", BOS_FORM_CORE));
                list.add(formatSummaryValueMap);
            }
            data.put("floatBottomData", list);
        }
        // 设置选中的行
        this.selectRows(rowData, startIndex);
        return data;
    }
    
    protected int getSelectedRowsCount(int selectedRowsCount) {
      // In select-all mode the count is total rows minus exclusions, e.g. 500 rows with 3 excluded
      // gives 497; otherwise the given count is returned.
      if (this.getEntryState().isSelectAllRows()) {
        int rowCount = this.getReportModel().getRowCount();
        int[] notSelectedRows = this.getNotSelectedRows();
        return rowCount - notSelectedRows.length;
      }
      return selectedRowsCount;
    }
    
    /**
     * 获取未选中的行
     * 
     * @return
     */
    public int[] getNotSelectedRows() {
      AbstractGrid.GridState entryState = this.getEntryState();
      List<Integer> notSelectRows;
      try {
        // A value that is not a list makes the cast fail and yields an empty array, as does a
        // missing value.
        notSelectRows = (List<Integer>) entryState.get(ReportList.NOT_SELECT_ROWS);
      } catch (Exception e) {
        return new int[0];
      }
      if (notSelectRows == null) {
        return new int[0];
      }
      int[] data = new int[notSelectRows.size()];
      for (int i = 0; i < data.length; i++) {
        data[i] = notSelectRows.get(i);
      }
      return data;
    }
    
    private void selectRows(final DynamicObjectCollection data, int seq) {
        // Only acts in select-all mode; otherwise the client selection is left alone.
        boolean hasAllRows = this.getEntryState().isSelectAllRows();
        if (hasAllRows) {
          final int size = data.size();
          final int[] selectedRowKeys = new int[size];
          // The exclusion list must exist in entry state, which clearEntryState guarantees by
          // storing an empty list.
          final List<Integer> noSelectRows = (List<Integer>)this.getEntryState().get(ReportList.NOT_SELECT_ROWS);
          // 筛选出选中的索引
          seq++;
          for (int i = 0; i < size; i++) {
            if (!noSelectRows.contains(seq)) {
              selectedRowKeys[i] = seq;
            }
            seq++;
          }
          // 通知前端选择行
          clientViewProxy.invokeControlMethod(this.getKey(), "updateSelectRows", new Object[] { selectedRowKeys });
          Map<String, Object> selectedDataInfo = new HashMap<>(1);
          // In select-all mode getSelectedRowsCount returns the total minus exclusions rather than
          // the page length.
          selectedDataInfo.put("selectedRowsCount", this.getSelectedRowsCount(selectedRowKeys.length));
          clientViewProxy.invokeControlMethod(this.getKey(), "setSelectedDataInfo", new Object[] { selectedDataInfo });
        }
    }
    
    private void setFloatButtomData(List<SummaryEvent> summaryEvents, List<ReportColumn> cols, 
            Map<String, Object> formatSummaryValueMap, Map<String, Object> srcSummaryValueMap) {
        // 收集需要合计的列
        for (ReportColumn col : cols) {
            // Only decimal columns with summary type 1 that have a formatted summary value take
            // part, each carrying both its raw and formatted value.
            if (col instanceof DecimalReportColumn) {
                if (((DecimalReportColumn) col).getSummary() == 1 && formatSummaryValueMap.containsKey(col.getFieldKey())) {
                    SummaryEvent summaryEvent = new SummaryEvent();
                    summaryEvent.setColumnName(col.getFieldKey());
                    summaryEvent.setSrcSummaryValue(srcSummaryValueMap.get(col.getFieldKey()));
                    summaryEvent.setFormatSummaryValue(formatSummaryValueMap.get(col.getFieldKey()));
                    summaryEvents.add(summaryEvent);
                }
            }
        }

        /* 由插件调整合计数据 */
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        // The plugin may change the formatted values, which getData then copies back into the
        // summary row.
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).setFloatButtomData(summaryEvents);
        }
    }

    private FieldControlRule getFieldControlRule() {
        // The current user id is parsed as a long, and rules are fetched for the form's app and
        // entity.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId,
            ShowFormHelper.getBizAppId(this.getView().getFormShowParameter()), this.getView().getEntityId());
        FieldControlRule fieldControlRule = null;
        // The org comes from the entity's main org field when one is declared, otherwise from the
        // request context.
        String mainOrg = getModel().getDataEntityType().getMainOrg();
        long orgId;
        if (StringUtils.isNotBlank(mainOrg)) {
            orgId = getMainOrgId(mainOrg);
        } else {
            orgId = RequestContext.get().getOrgId(); 
        }
        
        // No rules at all means no field is hidden, and callers treat null that way.
        if (fieldControlRules == null) {
            return null;
        }
        fieldControlRule = new FieldControlRule();
        fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
        fieldControlRule.setCanNotReadFields(new HashSet<>());
        fieldControlRule.setCanNotWriteFields(new HashSet<>());
        for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
            // A rule applies when its main org equals the org, or when it includes sub-orgs and
            // lists the org, e.g. org 100 matches a rule on org 1 whose sub-orgs include 100.
            if (!Objects.equals(listField.getMainOrgId(), orgId)
                && !(listField.getIncludeSubOrg() && listField.getSubOrgId().contains(orgId))) {
                continue;
            }
            FieldControlRule temp = listField.getFieldControlRule();
            // The result is the union of all applicable rules' field sets.
            if (temp != null) {
                fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
                fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
                fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
                fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
            }
        }
        return fieldControlRule;
    }
    
    // 缓存flex格式化对象
    Map<String, FlexValueFormatter> flexFormaterMap = new HashMap<String, FlexValueFormatter>();
    
    private ReportRowSelectWrapper rowSelectWrapper;

    /**
     * Builds the "dataindex" map of column positions and one row list per record: "rk" is position
     * 0 and holds "fseq", readable columns follow from 1, and the cell-property map is last, e.g.
     * columns a and unreadable b give rk 0, a 1, cprop 2.
     */
    private Map<String, Object> packageData(final DynamicObjectCollection pageData, final List<ReportColumn> cols) {
        final Map<String, Object> data = new HashMap<>();
        final List<Object> rows = new ArrayList<>(pageData.size());
        Map<String, Integer> dataIndex = new LinkedHashMap<>(16);
        dataIndex.put("rk", 0); // rk代表行索引，列字段key对应其在行数据中的位置
        int colIndex = 1;
        // Flex columns are expanded into their split columns here, so positions are assigned for
        // each split part.
        List<ReportColumn> dataIndexColumns = getFlexColumnSplitService().flatFlextColumn(cols);
        FieldControlRule fieldControlRule = getFieldControlRule();
        FormatObject format = getReportListProxy().getFormat();
        for (ReportColumn col : dataIndexColumns) {
            // 跳过无权查看的字段
            if (fieldControlRule != null && fieldControlRule.getCanNotReadFields() != null) {
                // Only the part before the first dot is checked, so one rule on a base field hides
                // all of its sub-fields such as "org.name"; a split flex key ("auxpty___region") is
                // checked as its flex field, as the row loop below checks the unsplit column.
                if (fieldControlRule.getCanNotReadFields().contains(
                        getFlexColumnSplitService().getFlexFieldKey(col.getFieldKey()).split("\\.")[0])) {
                    continue;
                }
            }
            col.setUserFormat(format);
            dataIndex.put(col.getFieldKey().replace(".", "_"), colIndex++); 
        }
        // The desensitize flag is set per column for the current language and the list operation;
        // getDesensitizeValue then checks each row.
        for (ReportColumn reportColumn : cols) {
            // 脱敏
            reportColumn.setDesensitized(PrivacyCenterUtils.isDesensitizeField(reportColumn.getFieldProperty(), Lang.get().toString(), "LIST"));
        }
        // 单元格属性
        dataIndex.put("cprop", colIndex++);
        data.put("dataindex", dataIndex);

        // Number formats are worked out once for the whole page.
        NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(pageData, cols);
        // The context has no entity type and describes only flex columns; it is marked for export
        // and sized to the page.
        FieldFormatContext formatContext = new FieldFormatContext((MainEntityType)null, getColumnDesc(cols), pageData);
        formatContext.setForExport(true);
        formatContext.setPerPageSize(pageData.size());

        for (final DynamicObject dr : pageData) {
            final Map<String, Object> cprop = new HashMap<>();
            List<String> noLinkKey = new ArrayList<>();
            List<String> noMergeKey = new ArrayList<>();
            List<Object> row = new ArrayList<>(10);
            row.add(dr.get("fseq"));
            for (ReportColumn col : cols) {
                if (fieldControlRule != null && fieldControlRule.getCanNotReadFields() != null) {
                    // Skips the same unreadable columns as the index map, by the part of the key
                    // before the first dot.
                    if (fieldControlRule.getCanNotReadFields().contains(col.getFieldKey().split("\\.")[0])) {
                        continue;
                    }
                }
                Object object = col.getValue(dr, numberFormatProvider);
                if (col.getFieldProperty() instanceof FlexProp) {
                    // 获取flex格式化对象
                    FlexValueFormatter flexFormatter = flexFormaterMap.get(col.getFieldKey());
                    // A formatter is created on first use of a flex field and uses the default org
                    // field only when that field is one of the report's columns.
                    if (flexFormatter == null) {
                        flexFormatter = new FlexValueFormatter(formatContext, col.getFieldKey());
                        final String defaultOrgField = this.getDefaultOrgField();
                        if (cols.stream().anyMatch(o4 -> o4.getFieldKey().equals(defaultOrgField))) {
                            flexFormatter.setReportOrgIdField(defaultOrgField);
                        }
                        flexFormaterMap.put(col.getFieldKey(), flexFormatter);
                    }
                    List<Object> flexValue = getFlexColumnSplitService().getFlexValue(col, flexFormatter, dr);
                    // A flex field that splits into several values adds them all directly,
                    // bypassing listeners and desensitization; an empty result adds no cell.
                    if (flexValue.size() > 1) {
                        row.addAll(flexValue);
                        continue;
                    } else if (flexValue.isEmpty()) {
                        continue;
                    }
                    object = flexValue.get(0);
                }

                // Every listener sees the same event; the value written is whatever format value
                // it holds after the last listener.
                PackageDataEvent packageDataEvent = new PackageDataEvent(col, dr, object);
                for (Consumer<PackageDataEvent> consumer : this.packageDataListeners) {
                    consumer.accept(packageDataEvent);
                }

                Object val = packageDataEvent.getFormatValue();
                
                // 脱敏
                val = getDesensitizeValue(col, dr, val);
                
                // Keys from listeners are collected per row and stored in the cell properties only
                // when non-empty.
                noLinkKey.addAll(packageDataEvent.getNoLinkKey());
                noMergeKey.addAll(packageDataEvent.getNoMergeKey());
                row.add(val);
            }

            if (!noLinkKey.isEmpty()) {
                cprop.put("nolink", noLinkKey);
            }
            if (!noMergeKey.isEmpty()) {
                cprop.put("nomerge", noMergeKey);
            }
            row.add(cprop);
            rows.add(row);
        }
        data.put("rows", rows);
        return data;
    }

    private Object getDesensitizeValue(ReportColumn col, DynamicObject dr, Object value) {
        // 脱敏
        boolean isDesensitized = col != null && col.isDesensitized();
        if (isDesensitized) {
            final String operateType = "LIST";
            boolean isDesensitizeField = false;
            IDataEntityProperty thisFieldProp = col.getFieldProperty();
            if(thisFieldProp != null) {
                isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
            }
            
            if (isDesensitizeField) {
                // Array values are desensitized element by element in place.
                if (value instanceof Object[]) {
                    Object[] val = (Object[]) value;
                    for (int i = 0; i < val.length; i++) {
                        val[i] = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType,
                                dr, val[i]);
                    }
                } else {

                    // 枚举字段先按名称取得枚举项再脱敏
                    if (thisFieldProp instanceof ComboProp && value != null) {
                        // A combo value is first turned from its name into the combo item before
                        // desensitizing.
                        value = ((ComboProp) thisFieldProp).getItemByName(value.toString());
                    }

                    value = PrivacyCenterUtils.getDesensitizeValue(thisFieldProp, Lang.get().toString(), operateType,
                            dr, value);

                }
            }
            return value;
        }
        return value;
    }

    private String getDefaultOrgField() {
        // A "flexorgidfield" custom query parameter wins; the query parameters must already be in
        // the report cache.
        Map<String, Object> customParam = getReportCache().getReportQueryParam(this.getView().getPageId()).getCustomParam();
        if (null != customParam && customParam.containsKey(FLEXORGIDFIELD)) {
            return (String)customParam.get(FLEXORGIDFIELD);
        }
        final String isvId = ISVService.getISVInfo().getId();
        // Other ISV ids get a prefixed field, e.g. ISV id "abc" gives "abc_orgid"; otherwise
        // "orgid".
        if (StringUtils.isNotBlank(isvId) && !isvId.equals("kingdee")) {
            return isvId + "_orgid";
        }
        return "orgid";
    }
    
    private long getMainOrgId(String mainOrg) {
        DynamicObject obj = this.getView().getModel().getDataEntity();
        // Returns -1 when the field is empty or holds a type other than a DynamicObject or Long.
        long orgId = -1;
        Object orgObj = obj.get(mainOrg);
        if (orgObj == null) {
            return orgId;
        }
        if (orgObj instanceof DynamicObject) {
            // A referenced object's primary key is parsed through its string form.
            orgId = Long.parseLong(String.valueOf(((DynamicObject)orgObj).getPkValue()));
        } else if (orgObj instanceof Long) {
            orgId = (Long)orgObj;
        }
        return orgId;
    }
    
    /**
     * 获取用户报表模型
     * @return
     */
    public AbstractReportListModel getAbstractReportModel() {
        return (AbstractReportListModel)this.getReportModel();
    }

    /**
     * 创建报表行单击事件HyperLinkClickEvent
     * @param fieldName
     * @param rowIndex
     * @return
     */
    @SdkInternal
    protected HyperLinkClickEvent createHyperLinkClickEvent(String fieldName, int rowIndex) {
        // Fetches the clicked row from the model by index and wraps it with the field name in the
        // event.
        DynamicObject rowData = getReportModel().getRowData(rowIndex);
        return new HyperLinkClickEvent(this, fieldName, rowIndex, rowData);
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("200")
    public int getPageRows() {
        return pageRows;
    }

    @Override
    @KSMethod
    public void clearEntryState() {
        final AbstractGrid.GridState gridState = this.getEntryState();
        // Turns select-all off and clears the current selection.
        gridState.setSelectAllRows(false);
        this.selectRows(new int[0], -1);
        gridState.put("selDatas", null);
        // 未选行
        gridState.put(NOT_SELECT_ROWS, new ArrayList<>(0));

    }

    /**
     * 设置排序列
     * @param columnName
     * @param sortStyle
     */
    public void setRowSort(String columnName, int sortStyle) {
        // Style 1 sorts ascending, 2 descending, anything else clears sorting, e.g. ("amount", 2)
        // stores "amount desc".
        String sortName = getSortName(sortStyle);

        ReportQueryParam param = getReportCache().getReportQueryParam(this.getView().getPageId());
        // A null or empty column name leaves the cached parameters and the grid unchanged.
        if (columnName != null && !columnName.equals("")) {
            if (sortName != null) {
                param.setSortInfo(columnName + " " + sortName);
            } else {
                param.setSortInfo(null);
            }
            param.setSortSource("singleSort");
            // The updated parameters go back to the cache before refresh so the model queries with
            // the new sort.
            getReportCache().setReportQueryParam(this.getView().getPageId(), param);
            this.refresh();
        }
    }

    private String getSortName(int sortStyle) {
        if (sortStyle == 1) {
            return "asc";
        }
        if (sortStyle == 2) {
            return "desc";
        }
        return null;
    }

    /**
     * 表头过滤
     * @param filter 过滤条件
     */
    public void getGridDataByFilter(List<Map<String, List<Object>>> filter) {
        new TableHeadFilter(this).filter(filter);
    }

    /**
     * 获取可排序的列
     * @return 可排序的列
     */
    public List<SortAndFilterEvent> getAllColumns() {
      // Returns an empty list when filtering is unsupported; otherwise the design-time columns'
      // events, after plugin changes, are filtered down to the sortable ones.
      boolean isSupportFilter = this.isSupportFilter();
      if(!isSupportFilter) {
          return Collections.emptyList();
      }
      List<SortAndFilterEvent> allColumns = new ArrayList<>(10);
      Map<String, SortAndFilterEvent> map = new HashMap<>(16);
          addReportColumn(this.getColumns(), allColumns, map);
          this.sortAndFilter(allColumns);
          if (allColumns.isEmpty()) {
              return Collections.emptyList();
          } else {
              return allColumns.stream().filter( c -> c.isSort()).collect(Collectors.toList());
          }
    }

    public int getTotalRecords() {
        AbstractReportListModel listModel = getAbstractReportModel();
        return listModel.getRowCount();
    }

    private void setMergeColums(List<String> columns) {
        FormViewPluginProxy pluginProxy = (FormViewPluginProxy)this.getView().getService(FormViewPluginProxy.class);
        if (pluginProxy instanceof ReportViewPluginProxy) {
            ((ReportViewPluginProxy)pluginProxy).setMergeColums(columns);
        }
    }

    /**
     * 从缓存获取查询参数并注入到报表插件
     * @param pageId
     * @param reportPlugin
     * @return
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    @SdkInternal
    public ReportQueryParam getQueryParam(final String pageId, final AbstractReportListDataPlugin reportPlugin) throws NoSuchFieldException, IllegalAccessException {
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);
        // Sets the plugin's declared "queryParam" field by reflection; a missing field throws
        // NoSuchFieldException.
        final Field queryParamField = AbstractReportListDataPlugin.class.getDeclaredField("queryParam");
        queryParamField.setAccessible(true);
        queryParamField.set(reportPlugin, queryParam);
        return queryParam;
    }
    
    /**
     * 保存表格列配置属性
     * @param setting
     */
    public void saveGridViewWidth(Map<String, Object> setting) {
        String settingKey = this.getView().getFormShowParameter().getSettingKey();
        String settingStr = this.getModel().getCurrUserSetting(settingKey);
        Map<String, Object> settingMap;
        // New entries overwrite existing keys in the saved setting; other keys are kept.
        if (StringUtils.isNotBlank(settingStr)) {
            settingMap = kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(settingStr, Map.class);
            settingMap.putAll(setting);
        } else {
            settingMap = new HashMap<>(setting);
        }
        // Saved for the current user under the form's setting key as JSON.
        this.getModel().setCurrUserSetting(RequestContext.get().getCurrUserId(), 
                settingKey, kd.bos.dataentity.serialization.SerializationUtils.toJsonString(settingMap));
    }
    
    /**
     * 获取脱敏字段的明文并发送到前端
     * @param row 行号，从1开始
     * @param fieldKey
     * @param pks
     */
    @SdkInternal
    public void getPlainText(final Integer row, final String fieldKey, final List<Object> pks) {
        // A blank key, a row with no data or an unknown column is logged and ends the call without
        // a reply.
        if (StringUtils.isEmpty(fieldKey)) {
            log.error("fieldKey is null, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        List<ReportColumn> cols = getReportListProxy().getReportColumnList(getAbstractReportModel().getColumns(), false);
        // The client row number is one-based, so row 1 reads model index 0.
        final DynamicObjectCollection coll = getAbstractReportModel().getRowData(row - 1, 1);
        if (coll.isEmpty()) {
            log.error("dynamicObject is null, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        ReportColumn reportColumn = null;
        for (final ReportColumn col : cols) {
            // Field keys match case-insensitively; the first match gets the user's number format.
            if (fieldKey.equalsIgnoreCase(col.getFieldKey())) {
                reportColumn = col;
                col.setUserFormat(getReportListProxy().getFormat());
                break;
            }
        }
        if (reportColumn == null) {
            log.error("reportColumn is null, row:{}, fieldKey:{}, pks:{}", row, fieldKey, pks);
            return;
        }
        final DynamicObject dr = (DynamicObject)coll.get(0);
        try {
            final String operateType = "LIST";
            IDataEntityProperty thisFieldProp = reportColumn.getFieldProperty();
            final boolean isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp,  Lang.get().toString(), operateType, dr);
            if (isDesensitizeField) {
                // For a desensitized field the user must hold decrypt permission; a privacy error
                // is shown as a notification and stops the call, any other KDException is
                // rethrown.
                PrivacyCenterUtils.checkDecryptPermission(reportColumn.getFieldProperty(), operateType, "PC", dr);
            }
        } catch (KDException e) {
            if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                this.getView().showErrorNotification(e.getMessage());
                return;
            } else {
                throw e;
            }
        }
        final NumberFormatProvider numberFormatProvider = ReportColumn.initNumberFormatProvider(coll, cols);

        // The value goes through the listeners but not through desensitization, so the client
        // receives the plain text.
        Object value = reportColumn.getValue(dr, numberFormatProvider);
        PackageDataEvent packageDataEvent = new PackageDataEvent(reportColumn, dr, value);
        for (Consumer<PackageDataEvent> consumer : this.packageDataListeners) {
            consumer.accept(packageDataEvent);
        }

        Object val = packageDataEvent.getFormatValue();

        Map<String, Object> data = new HashMap<>(6);
        List<Map<String, Object>> fieldstates = new ArrayList<>(3);
        Map<String, Object> tmp = new HashMap<>(6);
        tmp.put("v", val);
        tmp.put("r", row);
        tmp.put("k", fieldKey);
        fieldstates.add(tmp);
        // The reply to "setPlainText" holds one field state with value, row and key.
        data.put("fieldstates", fieldstates);
        ((IClientViewProxy)this.getView().getService(IClientViewProxy.class)).invokeControlMethod(key, "setPlainText", new Object[] {data});
    }

    public List<ReportColumn> getReportColumnList(List<AbstractReportColumn> reportColumns) {
        List<ReportColumn> cols = new ArrayList<>();
        setReportColumns(reportColumns, cols);
        return cols;
    }
    
    /**
     * 过滤掉分组列
     * @param acols
     * @param cols
     */
    private void setReportColumns(List<AbstractReportColumn> acols, List<ReportColumn> cols) {
        // Flattens groups depth-first, keeping leaf columns in display order.
        for (AbstractReportColumn acol : acols) {
            if (acol instanceof ReportColumn) {
                cols.add((ReportColumn)acol);
            } else if (acol instanceof ReportColumnGroup) {
                setReportColumns(((ReportColumnGroup)acol).getChildren(), cols);
            }
        }
    }
    
    private void doDesensitize(Map<String, Object> col, AbstractReportColumn reportColumn) {
        if (reportColumn instanceof ReportColumn) {
            doDesensitize(col, (ReportColumn)reportColumn);
        } else if (reportColumn instanceof ReportColumnGroup) {
            List<AbstractReportColumn> childrens = ((ReportColumnGroup)reportColumn).getChildren();
            @SuppressWarnings("unchecked")
            ArrayList<HashMap<String, Object>> childrenMaps = (ArrayList<HashMap<String, Object>>)col.get(CHILDREN);
            if (childrens != null && childrenMaps != null) {
                // Child columns and child maps are paired by position, relying on createColumn
                // having built the maps in the same order.
                for (int i = 0; i < childrens.size(); i++) {
                    AbstractReportColumn children = childrens.get(i);
                    if (children != null) {
                        doDesensitize(childrenMaps.get(i), children);
                    }
                }
            }
        }
    }
    
    /**
     * 单独处理脱敏字段
     * @param col
     * @param reportColumn
     */
    @SuppressWarnings("unchecked")
    private void doDesensitize(Map<String, Object> col, ReportColumn reportColumn) {
        // An editor map is created when missing so the privacy settings always have a place.
        Map<String, Object> editor = null;
        if (col.get("editor") instanceof Map) {
            editor = (Map<String, Object>)col.get("editor");
        }
        if (editor == null) {
            editor = new HashMap<>(8);
            col.put("editor", editor);
        }
        final String operateType = "LIST";
        boolean isDesensitizeField = false;
        IDataEntityProperty thisFieldProp = reportColumn.getFieldProperty();
        if(thisFieldProp != null) {
            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, null);
        }
         
        if (isDesensitizeField) {
            String strategy = PrivacyCenterUtils.getDesensitizeStrategy(thisFieldProp, operateType,
                    null);

            boolean canShowDetail = false;
            // Only the "CLICKVIEW" strategy lets the user reveal the detail of a masked value.
            if ("CLICKVIEW".equals(strategy)) {
                canShowDetail = true;
            }
            Map<String, Object> pmap = new HashMap<>(3);
            pmap.put("isprivacy", true);
            pmap.put("canshowdetail", canShowDetail);
            editor.put("privacy", pmap);
            log.info("脱敏字段不能排序过滤, prop is {}", new Object[] {thisFieldProp.getName()});
            // Desensitized columns are never sortable or filterable.
            col.put(SORT, false);
            col.put(FILTER, false);
        }
        
        // Encrypted fields lose sorting; encrypted date-time fields also lose filtering.
        if (PrivacyCenterUtils.isEncryptField(thisFieldProp)) {
            String fieldName = thisFieldProp==null?"":thisFieldProp.getName();
            log.info("加密字段不能排序, prop is {}", fieldName);
            col.put(SORT, false);
            if (thisFieldProp instanceof DateTimeProp) {
                col.put(FILTER, false);
            }
        }
    }
    
    /**
     * 选择全部行
     */
    @SdkInternal
    public void selectAllRows() {
        // Selection handling is delegated to a wrapper created on first use.
        this.getRowSelectWrapper().selectAllRows();
    }

    /**
     * 清除行选择
     */
    @SdkInternal
    public void clearSelection() {
        this.getRowSelectWrapper().clearSelection();
    }

    /**
     * 增加行选择
     * @param rowKeys 选择行序号，第一行从0开始
     * @param rowData 表格数据，id值储存在每行第一个值中
     */
    @SdkInternal
    public void addRowSelection(List<Integer> rowKeys, List<List<Object>> rowData){
        this.getRowSelectWrapper().addRowSelection(rowKeys, rowData);
    }

    /**
     * 取消行选择
     * @param rowKeys 选择行序号，第一行从0开始
     * @param rowData 表格数据，id值储存在每行第一个值中
     */
    @SdkInternal
    public void clearRowSelection(List<Integer> rowKeys, List<List<Object>> rowData) {
        this.getRowSelectWrapper().clearRowSelection(rowKeys, rowData);
    }

    /**
     * 触发双击事件
     * @param rowKeys 选择行序号，第一行从0开始
     * @param rowData 表格数据，id值储存在每行第一个值中
     */
    @SdkInternal
    public void doubleClickRow(List<Integer> rowKeys, List<List<Object>> rowData) {
        this.getRowSelectWrapper().doubleClickRow(rowKeys, rowData);
    }

    /**
     * 获取listener
     * @return rowClickEventListeners
     */
    @SdkInternal
    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickEventListeners;
    }

    /**
     * 获取rowSelectWrapper
     * @return rowSelectWrapper
     */
    private ReportRowSelectWrapper getRowSelectWrapper(){
        if(this.rowSelectWrapper == null){
            // One wrapper per control, bound to this control and its client proxy.
            this.rowSelectWrapper = new ReportRowSelectWrapper(this, this.clientViewProxy);
        }
        return this.rowSelectWrapper;
    }
    
    /**
     * 获取转换后的列
     * @param cols 原列
     * @return columns 转换后的列
     */
    private List<AbstractColumnDesc> getColumnDesc(List<ReportColumn> cols) {
        final List<AbstractColumnDesc> columns = new ArrayList<>(cols.size());
        for (final ReportColumn reportColumn : cols) {
            final DynamicProperty fieldProperty = reportColumn.getFieldProperty();
            // Only flex columns become column descriptions, each built with its base property key.
            if (fieldProperty instanceof FlexProp) {
                columns.add(new FlexColumnDesc(reportColumn.getFieldKey(), fieldProperty, fieldProperty, ((FlexProp)fieldProperty).getBasePropertyKey()));
            }
        }
        return columns;
    }

    /**
     * 计算合计，前端调用时触发
     */
    @SdkInternal
    public void getSumData() {
      // A new calculator per call computes the totals and sends them to the client.
      ReportCalculateTotal reportCalculateTotal = new ReportCalculateTotal(this, this.clientViewProxy);
      reportCalculateTotal.getSumData();
    }

    private Map<String, Object> getUserOption() {
        // Reads the user's grid option parameter for this entity and control key from the
        // "bos_gridoptiontpl" template; null means the user has none.
        DynamicObject parameter = ParameterReader.getUserOptionParameter(
                RequestContext.get().getCurrUserId(),
                getView().getEntityId(),
                "bos_gridoptiontpl",
                UserParaType.GRID,
                getKey());
        if (parameter == null) {
            return null;
        }

        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(parameter.getDynamicObjectType());
        // Serialises all simple properties, not only stored ones, and leaves complex properties
        // out, giving a flat map that createGrid reads for "iscellsum".
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jser = new DcJsonSerializer(binder);
        jser.setSerializeComplexProperty(false);
        return jser.serializeToMap(parameter, null);
    }

}
