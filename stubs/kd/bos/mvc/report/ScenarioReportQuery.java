// Stand-in for an application's report data plug-in: runs the SQL that the report form's scenario
// entry gives ("query": {"sql", "params": [filter fields]}), with the filter's values (a base data
// value as its pk) as parameters; "largeData": n makes it a large-data report of n rows a sheet; its
// export is the query's rows, or by sheet those of "exportSheets": [{"sheet", "sql"}].
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportExportDataResult;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormMetadataCache;

public class ScenarioReportQuery extends AbstractReportListDataPlugin {

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        Integer largeData = FormMetadataCache.getDefinition(queryParam.getFormId()).getInteger("largeData");
        if (largeData != null) {
            queryParam.byBatchInfo().setLargeData(true);
            queryParam.byBatchInfo().setMaxExcelRowCountPerSheet(largeData);
        }
        JSONObject query = FormMetadataCache.getDefinition(queryParam.getFormId()).getJSONObject("query");
        JSONArray names = query.getJSONArray("params");
        List<Object> params = new ArrayList<>();
        for (int i = 0; names != null && i < names.size(); i++) {
            FilterItemInfo item = queryParam.getFilter().getFilterItem(names.getString(i));
            Object value = item == null ? null : item.getValue();
            params.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return DB.queryDataSet(getClass().getName(), DBRoute.meta, query.getString("sql"), params.toArray());
    }

    @Override
    public DataSet export(ReportQueryParam queryParam, Object selectedObj) {
        return FormMetadataCache.getDefinition(queryParam.getFormId()).containsKey("exportSheets") ? null : query(queryParam, selectedObj);
    }

    @Override
    public List<ReportExportDataResult> exportWithSheet(ReportQueryParam queryParam, Object selectedObj) {
        List<ReportExportDataResult> sheets = new ArrayList<>();
        for (Object item : FormMetadataCache.getDefinition(queryParam.getFormId()).getJSONArray("exportSheets")) {
            JSONObject sheet = (JSONObject) item;
            sheets.add(new ReportExportDataResult(sheet.getString("sheet"), DB.queryDataSet(getClass().getName(), DBRoute.meta, sheet.getString("sql"), new Object[0])));
        }
        return sheets;
    }
}
