/*
 * Plugins use this event to mark the report as a tree report and to name the column used for
 * expanding rows.
 */
package kd.bos.report.events;

/**
 * 树形报表事件：插件设置是否树形报表及展开列
 */
public class TreeReportListEvent {

    /**
     * Starts false, so a report is flat unless a handler sets this.
     */
    private boolean treeReportList;
    /**
     * The column id that tree rows expand on.
     */
    private String treeExpandColId;

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public String getTreeExpandColId() {
        return treeExpandColId;
    }

    public void setTreeExpandColId(String treeExpandColId) {
        this.treeExpandColId = treeExpandColId;
    }
}
