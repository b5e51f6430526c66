/*
 * Builds the client configuration for a scheme-type filter grid. It gathers the sub-columns of
 * every SchemeFilterColumn and drops hidden-organisation, blacklisted, desensitized and encrypted
 * date fields. The rest are serialised into a map under "conditions". fixCompareTypes flags
 * columns with no compare types as new, so their fixContext fills them.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.ClientControlTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 方案类型条件。
 */
@SdkPublic
public class SchemeFilterView extends AbstractFilterGridView {

    private static final Log log = LogFactory.getLog(SchemeFilterView.class);

    @Override
    public Map<String, Object> createClientConfig() {
        Map<String, Object> map = super.createClientConfig();
        map.put("type", ClientControlTypes.SchemeFilterView);
        // Invisible views send 0 for "vi"; otherwise the visible setting is sent.
        if (isInvisible()) {
            map.put("vi", 0);
        } else {
            map.put("vi", getVisible());
        }
        return map;
    }

    /**
     * Flattens only the sub-columns of top-level SchemeFilterColumns; other top-level columns are
     * ignored. contains uses the candidate's equals, so a SchemeFilterColumn sub-column whose
     * field name was already added is dropped.
     */
    private List<FilterColumn> getAllFilterColumns() {
        List<FilterColumn> schemeFilterColumns = new ArrayList<>();
        List<FilterColumn> filterColumns = this.getFilterColumns();
        if (filterColumns != null) {
            for (FilterColumn filterColumn : filterColumns) {
                if (filterColumn instanceof SchemeFilterColumn) {
                    SchemeFilterColumn schemeFilterColumn = (SchemeFilterColumn) filterColumn;
                    for (FilterColumn subSchemeFilterColumn : schemeFilterColumn.getFilterColumns()) {
                        if (!schemeFilterColumns.contains(subSchemeFilterColumn)) {
                            schemeFilterColumns.add(subSchemeFilterColumn);
                        }
                    }
                }
            }
        }
        return schemeFilterColumns;
    }

    @Override
    public Object createFilterColumns() {
        List<Map<String, Object>> cols = new ArrayList<>(10);
        List<FilterColumn> schemeFilterColumns = getAllFilterColumns();
        // 方案中不展示隐藏组织和黑名单字段
        Set<String> fieldNames = new HashSet<>(schemeFilterColumns.size());
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            // 需要隐藏组织
            if (schemeFilterColumn.isNeedHideOrg() || schemeFilterColumn.isBlackField()) {
                continue;
            }
            FilterField filterField = schemeFilterColumn.getFilterField();
            if (filterField != null) {
                // Desensitized fields are logged and left out entirely, with no extra column.
                if (filterField.isDesensitizeField()) {
                    log.info("屏蔽脱敏字段, prop is {}", filterField.getFieldName());
                    continue;
                }
                if (filterField.isEncryptField() && filterField.getSrcFieldProp() instanceof DateTimeProp) {
                    log.info("加密字段屏蔽日期, prop is {}", filterField.getFieldName());
                    continue;
                }

                // 每个字段只额外生成一次过滤条件
                if (fieldNames.add(schemeFilterColumn.getFieldName()) && schemeFilterColumn instanceof SchemeFilterColumn) {
                    SchemeFilterColumn baseDataIdFilterColumn = ((SchemeFilterColumn) schemeFilterColumn).creatBaseDataIdFilterColumn();
                    if (baseDataIdFilterColumn != null) {
                        cols.add(baseDataIdFilterColumn.createColumn());
                    }
                }
            }

            // Columns without a filter field skip the checks above and are still emitted.
            cols.add(schemeFilterColumn.createColumn());
        }

        Map<String, Object> schemeMeta = new HashMap<>();
        schemeMeta.put("conditions", cols);

        return schemeMeta;
    }

    @Override
    public String getClientKey() {
        return "scheme";
    }

    /**
     * 由SchemeFilterColumn来固定
     */
    @Override
    void fixCompareTypes(FilterColumn filterColumn) {
        // Only SchemeFilterColumns with an empty compare type list are flagged as new, which makes
        // their fixContext fill the list.
        if (filterColumn instanceof SchemeFilterColumn && ((SchemeFilterColumn) filterColumn).getCompareTypes().isEmpty()) {
            filterColumn.setNewAdded(true);
        }
    }
}
