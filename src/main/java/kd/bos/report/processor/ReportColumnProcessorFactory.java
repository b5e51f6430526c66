/*
 * Creates column processors. The fieldType argument is not read, so every call returns a new
 * FieldTypeColumnProcessor, whose key and type must still be set through the setters before
 * createFilterInfo.
 */
package kd.bos.report.processor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 按列的字段类型创建列处理器
 */
public class ReportColumnProcessorFactory {

    private ReportColumnProcessorFactory() {
    }

    public static IReportColumnProcessor createReportColumnProcessor(String fieldType) {
        return new FieldTypeColumnProcessor();
    }

    /**
     * 按字段类型给出表头过滤的值类型：数值、日期或文本
     */
    private static class FieldTypeColumnProcessor implements IReportColumnProcessor {

        private String fieldKey;
        private String fieldType;

        /**
         * The view is not kept; the filter map depends only on the key and the type.
         */
        @Override
        public void setView(IFormView view) {
        }

        @Override
        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        @Override
        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        @Override
        public Map<String, Object> createFilterInfo() {
            Map<String, Object> info = new HashMap<>(2);
            // A null type becomes an empty string, so the equals checks below fall through to
            // text. For example, key price with type amount gives filterType=number and
            // filterField=price, while type memo gives text.
            String type = fieldType == null ? "" : fieldType;
            if ("decimal".equals(type) || "integer".equals(type) || "amount".equals(type) || "qty".equals(type)) {
                info.put("filterType", "number");
            } else if ("date".equals(type) || "datetime".equals(type)) {
                info.put("filterType", "date");
            } else {
                info.put("filterType", "text");
            }
            info.put("filterField", fieldKey);
            return info;
        }
    }
}
