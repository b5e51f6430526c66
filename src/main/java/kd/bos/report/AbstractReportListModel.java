/*
 * Abstract model behind a report list control. It holds the control's configuration set by the
 * view (page, control, columns, entity type, plugin class, data source) and declares the
 * operations a concrete model must provide: submitting a query, refreshing, closing, paging rows,
 * and giving results and summaries. Callers fill the configuration through the setters before
 * using the abstract operations.
 */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.form.IFormView;
import kd.bos.entity.NumberFormatProvider;

/**
 * 报表列表模型：报表控件的配置，由引擎的模型提交查询并提供数据
 */
public abstract class AbstractReportListModel implements IReportListModel {

    private IFormView view;
    private String pageId;
    private String ctrlId;
    /**
     * Starts as an empty list. setColumns replaces the reference with whatever list is passed in,
     * null included.
     */
    private List<AbstractReportColumn> columns = new ArrayList<>();
    private MainEntityType entityType;
    /**
     * Holds the flag exactly as set. This class itself never reads it.
     */
    private boolean asynQuery;
    private String pluginClassName;
    /**
     * The data source and its id are plain strings, kept as given.
     */
    private String dataSource;
    private String dataSourceId;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCtrlId() {
        return ctrlId;
    }

    public void setCtrlId(String ctrlId) {
        this.ctrlId = ctrlId;
    }

    @Override
    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<AbstractReportColumn> columns) {
        this.columns = columns;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isAsynQuery() {
        return asynQuery;
    }

    public void setAsynQuery(boolean asynQuery) {
        this.asynQuery = asynQuery;
    }

    public String getPluginClassName() {
        return pluginClassName;
    }

    public void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    /**
     * 提交查询
     */
    public abstract void submitTask(kd.bos.entity.report.ReportQueryParam queryParam, Object selectedObj);

    /**
     * 按缓存的查询参数重新查询
     */
    public abstract void refresh();

    /**
     * Declared here for concrete models to implement.
     */
    public abstract void close();

    /**
     * 取数：树形报表按父节点取其子行
     */
    public abstract DynamicObjectCollection getRowData(int start, int length, String parentId);

    /**
     * The id of the query result the model serves its rows from.
     */
    public abstract String getResultId();

    /**
     * The query task's result object, as the concrete model provides it.
     */
    public abstract ReportTaskResult getReportTaskResult();

    /**
     * 合计列的合计值
     */
    public abstract Map<String, Object> getSummaryValueMap();

    /**
     * 按列格式化后的合计值
     */
    public abstract Map<String, Object> formatSummaryValue();

    /**
     * 导出前处理数据
     */
    public abstract void preProcessExportData(List<AbstractReportColumn> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider);
}
