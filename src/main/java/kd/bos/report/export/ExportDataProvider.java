/*
 * Callers pull pages with getRowData until isLast returns true. The default moveToNextSheet
 * returns false, so a provider has one sheet unless it overrides it.
 */
package kd.bos.report.export;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 提供报表导出数据，默认使用一个sheet导出数据
 */
public interface ExportDataProvider {
    DynamicObjectCollection getRowData(int startIndex, int length);
    boolean isLast(int currentCount);
    int getRowCount();
    boolean isExceededExportLimit();
    boolean isWriteFileByRedis();
    String getSheetName();
    default boolean moveToNextSheet() {
        return false;
    }
}
