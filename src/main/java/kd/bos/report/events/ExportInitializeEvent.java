/*
 * Carries the merge column list into the export.
 */
package kd.bos.report.events;

import java.util.List;

/**
 * 导出初始化事件：导出时合并单元格的列
 */
public class ExportInitializeEvent {

    /**
     * The list is stored by reference, so keys added to it later show through this getter.
     */
    private final List<String> mergeColumnRules;

    public ExportInitializeEvent(List<String> mergeColumnRules) {
        this.mergeColumnRules = mergeColumnRules;
    }

    public List<String> getMergeColumnRules() {
        return mergeColumnRules;
    }
}
