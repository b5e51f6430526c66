// Stand-in for an application's report form plug-in: makes the report a tree report and its columns
// sortable and filterable as the report form's scenario entry says ("tree": the expand column's key,
// "sortAndFilter": true), and tells the user which row of which list was clicked (of a hyperlink, the field
// and the row's value of it).
package kd.bos.mvc.report;

import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ScenarioReportPlugin extends AbstractReportFormPlugin implements RowClickEventListener, HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        AbstractGrid list = (AbstractGrid) getView().getControl("reportlistap");
        list.addRowClickListener(this);
        list.addHyperClickListener(this);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        getView().showTipNotification(((Control) evt.getSource()).getKey() + " row " + evt.getRow() + " clicked");
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        getView().showTipNotification(((Control) evt.getSource()).getKey() + " row " + evt.getRow() + " double-clicked");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        getView().showTipNotification(((Control) evt.getSource()).getKey() + " " + evt.getFieldName() + " of row " + evt.getRowIndex()
                + " clicked: " + evt.getRowData().get(evt.getFieldName()));
    }

    private JSONObject definition() {
        return FormMetadataCache.getDefinition(getView().getFormShowParameter().getFormId());
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        String expandColumn = definition().getString("tree");
        if (expandColumn != null) {
            event.setTreeReportList(true);
            event.setTreeExpandColId(expandColumn);
        }
    }

    @Override
    public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
        boolean sortAndFilter = definition().getBooleanValue("sortAndFilter");
        for (SortAndFilterEvent column : allColumns) {
            column.setSort(sortAndFilter);
            column.setFilter(sortAndFilter);
        }
    }
}
