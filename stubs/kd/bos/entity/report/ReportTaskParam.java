// Stand-in for the platform's report task parameter: the data plug-in a report list queries with.
package kd.bos.entity.report;

import java.io.Serializable;

public class ReportTaskParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pluginClassName;

    public ReportTaskParam(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }

    public String getPluginClassName() {
        return pluginClassName;
    }
}
