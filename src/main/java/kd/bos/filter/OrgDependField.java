/*
 * Limits a basedata filter field to rows belonging to the organizations chosen in another filter
 * field. getDependFilter finds the first org property that exists on the basedata entity, trying
 * useorg, createorg and org in that order. It then builds an in filter over the chosen values,
 * converted to the depended org entity's key type.
 */
package kd.bos.filter;

import java.util.List;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.TypeChange;
import kd.bos.orm.query.QFilter;

/**
 * 基础资料对过滤面板中组织字段的依赖：基础资料的可选数据限定为已选组织可用的数据。
 */
public class OrgDependField extends DependField {

    /**
     * 基础资料上表示组织的属性，按顺序取第一个存在的
     */
    private static final String[] ORG_PROPERTIES = {"useorg", "createorg", "org"};

    /**
     * The entity whose properties are probed for an org property; a null value turns the filter
     * off.
     */
    private final String baseEntityId;

    /**
     * @param fieldName 基础资料字段
     * @param dependOrgFieldName 所依赖的组织字段
     * @param dependOrgFilterFieldName 所依赖组织字段的过滤字段名（id）
     * @param baseEntityId 基础资料实体
     */
    public OrgDependField(String fieldName, String dependOrgFieldName, String dependOrgFilterFieldName, String baseEntityId) {
        super(fieldName, dependOrgFieldName, dependOrgFilterFieldName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /**
     * 已选组织对本列基础资料的限定：基础资料的组织属性 in 已选组织（按组织实体的主键类型转换）；
     * 基础资料没有组织属性或未选组织时为null
     *
     * @param basedataEntityType 所依赖组织字段的基础资料实体
     */
    @Override
    QFilter getDependFilter(FilterField dependFilterField, FilterField joinPropertyFilterField, String compareType,
            List<Object> value, BasedataEntityType basedataEntityType, MainEntityType entityType) {
        if (value == null || value.isEmpty() || baseEntityId == null) {
            return null;
        }
        // Only the first matching property is used; for example, an entity that has both createorg
        // and org is filtered on createorg.
        MainEntityType ownType = EntityMetadataCache.getDataEntityType(baseEntityId);
        for (String orgProperty : ORG_PROPERTIES) {
            if (ownType.getProperty(orgProperty) != null) {
                // Values are converted using the depended org entity's type, so the list matches
                // that entity's key type.
                return new QFilter(orgProperty, "in", TypeChange.getRealPkList(basedataEntityType, value));
            }
        }
        return null;
    }
}
