/*
 * A column helper that receives a view, a field key and a type through setters, then builds its
 * header-filter map.
 */
package kd.bos.report.processor;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 报表列处理器：生成列的表头过滤信息
 */
public interface IReportColumnProcessor {

    void setView(IFormView view);

    void setFieldKey(String fieldKey);

    void setFieldType(String fieldType);

    /**
     * 表头过滤信息，合并到列的元数据
     */
    Map<String, Object> createFilterInfo();
}
