// Stand-in for an application's list plug-in: when the filter panel initialises, gives its common columns the
// default values that the list form's scenario entry names ("commonDefaults": {field name: [values]}).
package kd.bos.mvc.list;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ScenarioListPlugin extends AbstractFormPlugin implements FilterContainerInitListener {

    @Override
    public void registerListener(EventObject e) {
        FilterContainer filterContainer = getView().getControl("filtercontainerap");
        filterContainer.addFilterContainerInitListener(this);
    }

    @Override
    public void filterContainerInit(FilterContainerInitEvent event) {
        JSONObject defaults = FormMetadataCache.getDefinition(getView().getFormShowParameter().getFormId()).getJSONObject("commonDefaults");
        for (FilterColumn column : event.getCommonFilterColumns()) {
            if (defaults != null && defaults.containsKey(column.getFieldName())) {
                column.setDefaultValues(defaults.getJSONArray(column.getFieldName()));
            }
        }
    }
}
