// Stand-in for the platform's report view: a form holding a report filter and report lists; its
// plug-ins get the report events, and the filter's search submits the query to each list.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.flex.FlexColumnSplitService;
import kd.bos.report.plugin.ReportViewPluginProxy;

public class ReportView extends FormView implements IReportView {

    private final FlexColumnSplitService flexColumnSplitService = new FlexColumnSplitService();
    private FormOperate formOperate;

    /** A report form is one whose controls hold a report list. */
    public static boolean isReportForm(JSONObject definition) {
        return definition != null && definition.getJSONArray("controls") != null
                && definition.getJSONArray("controls").toJSONString().contains("ReportList\"");
    }

    @Override
    protected FormViewPluginProxy createPluginProxy() {
        return new ReportViewPluginProxy();
    }

    /** The controls of the request; the filter's search submits its query to the lists. */
    @Override
    protected void loadControls() {
        super.loadControls();
        List<ReportFilter> filters = new ArrayList<>();
        List<ReportList> lists = new ArrayList<>();
        collect(getRootControl(), filters, lists);
        for (ReportFilter filter : filters) {
            filter.addSearchListener(e -> lists.forEach(list -> list.submitTask(e.getRepotParam(), null)));
        }
    }

    /** Opened, the filter loads the scheme list and the default scheme. */
    @Override
    protected void start() {
        super.start();
        List<ReportFilter> filters = new ArrayList<>();
        collect(getRootControl(), filters, new ArrayList<>());
        filters.forEach(ReportFilter::initDefaultQueryScheme);
    }

    /** The form's reset operation gives the filter its default values again. */
    @Override
    public void invokeOperation(String operationKey) {
        if ("reset".equals(operationKey)) {
            getModel().createNewData();
            updateView();
        } else if ("exportexcel".equals(operationKey)) {
            // the export operation: each list's rows to Excel, the file downloaded
            formOperate = new FormOperate(operationKey, operationKey);
            try {
                List<ReportList> lists = new ArrayList<>();
                collect(getRootControl(), new ArrayList<>(), lists);
                for (ReportList list : lists) {
                    getService(IClientViewProxy.class).addAction("download", list.exportExcel());
                }
            } finally {
                formOperate = null;
            }
        } else {
            super.invokeOperation(operationKey);
        }
    }

    private static void collect(Control control, List<ReportFilter> filters, List<ReportList> lists) {
        if (control instanceof ReportFilter) {
            filters.add((ReportFilter) control);
        } else if (control instanceof ReportList) {
            lists.add((ReportList) control);
        }
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                collect(item, filters, lists);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == FlexColumnSplitService.class) {
            return (T) flexColumnSplitService;
        }
        return super.getService(type);
    }

    /** The export's progress (rows exported), kept in the page cache. */
    @Override
    public void setProgress(int progress) {
        getPageCache().put("progress", String.valueOf(progress));
    }

    /** The operation running on the page (the export), else null. */
    @Override
    public FormOperate getFormOperate() {
        return formOperate;
    }
}
