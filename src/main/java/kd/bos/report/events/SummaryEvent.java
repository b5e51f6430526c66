/*
 * Holds a column's raw summary value alongside its display value, which a plugin may change.
 */
package kd.bos.report.events;

/**
 * 合计事件：插件可调整列的合计显示值
 */
public class SummaryEvent {

    private String columnName;
    /**
     * The raw summary value as calculated.
     */
    private Object srcSummaryValue;
    /**
     * A handler sets this to change what the summary shows, leaving the raw value as it was.
     */
    private Object formatSummaryValue;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getSrcSummaryValue() {
        return srcSummaryValue;
    }

    public void setSrcSummaryValue(Object srcSummaryValue) {
        this.srcSummaryValue = srcSummaryValue;
    }

    public Object getFormatSummaryValue() {
        return formatSummaryValue;
    }

    public void setFormatSummaryValue(Object formatSummaryValue) {
        this.formatSummaryValue = formatSummaryValue;
    }
}
