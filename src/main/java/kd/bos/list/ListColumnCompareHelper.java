/*
 * Fills a front-end column map with the sort and filter settings for one list column, based on its
 * FilterField. The entry method first decides whether the column may be sorted and filtered at
 * all. For combo, checkbox and mulcombo editors it builds comboItems from the field's value items.
 * For other editors it merges compare types from a per-field override map, the field's custom
 * types and the field's own types, trims them by license, exclusions and editor type, and stores
 * them as filterItems. Item-class fields also get an extra combo filter listing their item types,
 * and encrypted or privacy-typed fields lose sorting as the last step.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.LicenseUtil;

import org.jetbrains.annotations.NotNull;

final class ListColumnCompareHelper
{
    private static final String FILTER = "filter";

    private static final String COMBO = "combo";

    private static final String VALUE = "value";

    /**
     * Key under which the column map holds its editor settings map; the editor's type decides
     * which filter branch is taken.
     */
    private static final String EDITOR = "editor";



    /**
     * Holds only static helpers; the private constructor blocks instances.
     */
    private ListColumnCompareHelper() {

    }

    /**
     * 列转化为前端的字段 -- 订单，过滤，查询设置key 屏蔽seq字段的订单与过滤
     *
     * @param filterField filterField
     * @param column column
     * @param fieldCompareTypeMap fieldCompareTypeMap
     * @param fieldName fieldName
     * @param functionCombo function
     * @param functionCompareType function
     */
    static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
        Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName,
        Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo,
        Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType)
    {
        // Passes no explicit type, so the type is read from the column's editor. The empty
        // exclusion list means no compare type is dropped by id.
        setColumnCompareOperators(filterField, column, fieldCompareTypeMap, fieldName, null, functionCombo,
            functionCompareType, new ArrayList());
    }


    /**
     * 列转化为前端的字段 -- 订单，过滤，查询设置key 屏蔽seq字段的订单与过滤
     *
     * @param filterField filterField
     * @param column column
     * @param fieldCompareTypeMap fieldCompareTypeMap
     * @param fieldName fieldName
     * @param type type
     * @param functionCombo function
     * @param functionCompareType function
     * @param excludeCompareIds compareIds
     */
    static void setColumnCompareOperators(FilterField filterField, Map<String, Object> column,
        Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName,
        String type,
        Function<List<ValueMapItem>, List<ValueMapItem>> functionCombo,
        Function<List<ListColumnCompareType>, List<ListColumnCompareType>> functionCompareType,
        List<String> excludeCompareIds) {
        // Without a field or a field name, the else branch gives the column neither sorting nor
        // filtering.
        if (filterField != null && filterField.getFieldName() != null) {
            // lastIndexOf is used only as a contains test on the lower-cased name, so a name like
            // 'entry.seq' or 'Entry.SEQ' marks a sequence column, which gets neither sorting nor
            // filtering.
            if(filterField.getFieldName() != null
                    && filterField.getFieldName().toLowerCase().lastIndexOf(".seq") != -1)
            {
                column.put("sort",false);
                column.put("filter",false);
            } else {
                column.put("sort", true);
                column.put("filter", true);
                // The column map must already hold an editor map. Its type is used only when the
                // caller passed none, so an explicit type always wins.
                Map<String, Object> editor = (HashMap) column.get(EDITOR);
                if (editor.get("type") != null && type == null) {
                    type = editor.get("type").toString();
                }
                // Choice-style editors filter by picking values, so they get comboItems instead of
                // compare operators.
                if ("combo".equals(type) || "checkbox".equals(type) ||"mulcombo".equals(type)) {
                    List<Map<String, Object>> comboItems = new ArrayList<>(10);
                    List<ValueMapItem> valueMapItems = filterField.getComboItems();
                    // The optional callback may narrow or reorder the field's value items before
                    // conversion. Its result is iterated directly.
                    if (functionCombo != null) {
                        List<ValueMapItem> filteredComboItems = functionCombo.apply(valueMapItems);
                        for(ValueMapItem v : filteredComboItems){
                            comboItems.add(createComboItem(v));
                        }
                    } else {
                        for(ValueMapItem v : valueMapItems){
                            comboItems.add(createComboItem(v));
                        }
                    }
                    // With no selectable values the column stays sortable, but filtering is turned
                    // off.
                    if (comboItems.isEmpty()) {
                        column.put(FILTER, false);
                    } else {
                        column.put("comboItems", comboItems);
                    }
                } else {
                    // Other editors get compare types merged from the per-field map, the custom
                    // types and the field's own types.
                    List<CompareType> compareTypes = getCompareTypes(filterField, type, fieldCompareTypeMap, fieldName, excludeCompareIds);
                    // Each compare type is copied into a ListColumnCompareType keeping its id,
                    // name, value and input control type.
                    List<ListColumnCompareType> listColumnCompareTypes = new ArrayList<>(compareTypes.size());
                    for (CompareType compareType: compareTypes) {
                        listColumnCompareTypes.add(new ListColumnCompareType(compareType.getId(), compareType.getName(), compareType.getValue(), compareType.getInputCtlType()));
                    }
                    // Emptiness is checked before the callback runs. A callback that empties the
                    // list still leaves filter on, with an empty filterItems.
                    if(listColumnCompareTypes.isEmpty()) {
                        column.put(FILTER, false);
                    } else {
                        List<ListColumnCompareType> filteredCompareTypes = listColumnCompareTypes;
                        if(functionCompareType != null){
                            filteredCompareTypes = functionCompareType.apply(listColumnCompareTypes);
                        }
                        IDataEntityProperty fieldProp = filterField.getSrcFieldProp();
                        // Item-class fields additionally get an otherFilterItems combo for
                        // choosing the item type.
                        if(fieldProp instanceof ItemClassProp){
                            getItemClassFieldCompareType(filterField, column, (ItemClassProp)fieldProp);
                        }
                        column.put("filterItems", filteredCompareTypes);
                    }
                }
                // Runs after both branches, so an encrypted field or one with any non-zero privacy
                // type keeps its filter lists but loses sorting. Date-time fields of that kind
                // lose filtering too.
                if (filterField.getSrcFieldProp() instanceof ISimpleProperty) {
                    ISimpleProperty srcprop = (ISimpleProperty) filterField.getSrcFieldProp();
                    // 当前列是否加密，如果设置加密，该列不允许排序，过滤
                    if (srcprop.isEncrypt() || srcprop.getPrivacyType() != 0L) {
                        column.put("sort", false);
                        if (srcprop instanceof DateTimeProp) {
                            column.put("filter", false);
                        }
                    }
                }
            }
        } else {
            column.put("sort",false);
            column.put(FILTER,false);
        }
    }
    @NotNull
    private static Map<String, Object> createComboItem(ValueMapItem v) {
        // Every combo item carries the fixed compare id "17" together with the value item's name
        // and value.
        Map<String, Object> map = new HashMap<>(16);
        map.put("id","17");
        map.put("name",v.getName());
        map.put("value",v.getValue());
        return map;
    }


    /**
     * Builds one combo filter entry listing the item types of the linked ItemClassTypeProp and
     * stores it in a one-element list under otherFilterItems.
     */
    private static void getItemClassFieldCompareType(FilterField filterField, Map<String, Object> column, ItemClassProp classProp) {
        List<Map<String, Object>> fieldList = new ArrayList<>();
        // When no type property is found, itemTypes stays an empty map and entityIds and caption
        // stay null. The entry is then still added, with no items and a null caption.
        ItemClassTypeProp typeProp = getTypeProp(filterField.getMainType(), classProp);
        Map<String, DynamicObjectType> itemTypes = new HashMap<>();
        List<String> entityIds = null;
        LocaleString caption = null;
        if(typeProp != null){
            itemTypes = typeProp.getItemTypes();
            entityIds = typeProp.getBaseEntityIds();
            caption = typeProp.getDisplayName();
        }
        Map<String, Object> typeMap = new HashMap<>();
        Set<String> keySet = itemTypes.keySet();
        List<Map<String, Object>> items = new ArrayList<>();
        // Given base entity ids decide which item types are listed and in what order. Each id is
        // looked up in itemTypes to read its display name.
        if(entityIds != null && !entityIds.isEmpty()){
            for(String s : entityIds){
                Map<String, Object> item = new HashMap<>();
                item.put("id","17");
                DynamicObjectType entityType = itemTypes.get(s);
                item.put("name", entityType.getDisplayName());
                item.put("value",s);
                items.add(item);
            }
        }else {
            // Otherwise every item type is listed in the map's key order. The final local copy is
            // needed so the lambda can read the map.
            Map<String, DynamicObjectType> finalItemTypes = itemTypes;
            keySet.forEach(key -> {
                Map<String, Object> item = new HashMap<>();
                item.put("id","17");
                DynamicObjectType entityType = finalItemTypes.get(key);
                item.put("name", entityType.getDisplayName());
                item.put("value",key);
                items.add(item);
            });
        }

        typeMap.put("items", items);
        typeMap.put("type", "combo");
        typeMap.put("caption", caption);
        // The filter field name is the type prop name with the prefix 'itemclassprop_', e.g. type
        // prop 'itemtype' gives 'itemclassprop_itemtype'.
        typeMap.put("fieldName", "itemclassprop_" + classProp.getTypePropName());
        fieldList.add(typeMap);
        column.put("otherFilterItems", fieldList);
    }

    /**
     * Returns null for a missing main type, a missing item-class prop, a blank type prop name, or
     * a found property that is not an ItemClassTypeProp.
     */
    private static ItemClassTypeProp getTypeProp(MainEntityType mainType, ItemClassProp itemClassProp){
        if(mainType == null || itemClassProp == null || StringUtils.isBlank(itemClassProp.getTypePropName())){
            return null;
        }
        IDataEntityProperty prop = mainType.findProperty(itemClassProp.getTypePropName());
        if(prop instanceof ItemClassTypeProp){
            return (ItemClassTypeProp)prop;
        }
        return null;
    }


    /**
     * Builds the result in three groups, in this order: types registered for this field name, then
     * custom types that need no input, then the field's own types after license, exclusion and
     * editor-type trimming.
     */
    private static List<CompareType> getCompareTypes(FilterField filterField, String type,
        Map<String, List<CompareType>> fieldCompareTypeMap, String fieldName, List<String> excludeCompareIds) {
        List<CompareType> compareTypes = new ArrayList<>();
        if (fieldCompareTypeMap.containsKey(fieldName)) {
            List<CompareType> thisCompareTypes = fieldCompareTypeMap.get(fieldName);
            for(CompareType compareType : thisCompareTypes)
                compareTypes.add(compareType);
        }
        // Custom types that need an input value are left out; only those that take no value are
        // offered.
        List<CompareType> customCompareTypes = filterField.getCustomCompareTypes();
        for(CompareType compareType : customCompareTypes)
            if(!compareType.isNeedInput())
                compareTypes.add(compareType);

        // The removeIf calls below act on this list directly, not on a copy made in this method.
        List<CompareType> filterFieldCompareTypes = filterField.getCompareTypes();
        // For organization fields, when the license check fails, only the five listed compare ids
        // are kept.
        if (filterField.getSrcFieldProp() instanceof OrgProp
                && !LicenseUtil.checkLicense()) { // 未通过许可校验时，屏蔽高级比较
            List<String> commonType = Stream.of("110", "106", "109", "112", "113")
                    .collect(Collectors.toList());
            filterFieldCompareTypes.removeIf(filterFieldCompareType -> !commonType.contains(filterFieldCompareType.getId()));
        }

        // The emptiness check only skips the exclusion step for an empty list; any type whose id
        // is in excludeCompareIds is removed.
        if (!filterFieldCompareTypes.isEmpty())
            //过滤掉需排除的比较类型
            filterFieldCompareTypes.removeIf(compareType -> excludeCompareIds.contains(compareType.getId()));
        // Only the field's own types are trimmed by editor type; the per-field and custom groups
        // are added unfiltered.
        compareTypes.addAll(getCompareTypesByColumnType(filterFieldCompareTypes, type));
        return compareTypes;
    }

    /**
     * Narrows and orders a compare-type list by editor type. Some branches edit the passed list in
     * place and return it, others build a new list.
     */
    private static List<CompareType> getCompareTypesByColumnType(List<CompareType> compareTypes, String type)
    {
        List<CompareType> compareList = new ArrayList<>(10);
        // Text-like editors keep only the listed ids and sort them by rank. List.sort is stable,
        // so ids sharing a rank, e.g. 59 and 802 both at 0, keep their input order.
        if ("text".equals(type) || "textarea".equals(type) || "localeText".equals(type)) {
            List<String> commonTypeList = Stream.of("67", "83", "59", "58", "60","211", "37", "9","114",
                    "110", "800", "801", "802", "803", "806", "807", "808", "809").collect(Collectors.toList());
            if(compareTypes != null) {
                compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
            }
            // Rank table: every id kept by the filter above has an entry. For example, 58 ranks 1
            // and 67 ranks 2, so 58 sorts before 67.
            Map<String, Integer> map = new HashMap<>(16);
            map.put("59", 0);
            map.put("802", 0);
            map.put("58", 1);
            map.put("803", 1);
            map.put("67", 2);
            map.put("83", 3);
            map.put("110", 2);
            map.put("114", 3);
            map.put("800", 2);
            map.put("801", 3);
            map.put("60", 4);
            map.put("808", 4);
            map.put("211", 5);
            map.put("809", 5);
            map.put("37", 6);
            map.put("806", 6);
            map.put("9", 7);
            map.put("807", 7);
            if (compareTypes!= null && !compareTypes.isEmpty()) {
                compareTypes.sort((c1, c2) -> map.get(c1.getId()) - map.get(c2.getId()));
                compareList.addAll(compareTypes);
            }
        } else if ("number".equals(type)) {
            compareList = compareTypes;
        } else if ("datetime".equals(type) || "date".equals(type)) {
            // Date and datetime editors keep only these eight ids, removed in place from the
            // passed list.
            List<String> commonTypeList = Stream.of("13", "10", "63", "92", "51", "24", "67", "1").collect(Collectors.toList());
            if(compareTypes != null) {
                compareTypes.removeIf(compareType -> !commonTypeList.contains(compareType.getId()));
            }
            compareList =compareTypes;
        } else if ("time".equals(type)) {
            // Time editors keep only ids 67 and 83, collected into a new list.
            compareList = compareTypes.stream().filter(p -> "67".equals(p.getId()) || "83".equals(p.getId())).collect(Collectors.toList());
        } else if (type != null && ("combo".equals(type) || "checkbox".equals(type)|| "mulcombo".equals(type))) {
            // Choice-style editors keep only id 17.
            compareList = compareTypes.stream().filter(p -> "17".equals(p.getId())).collect(Collectors.toList());
        } else {
            // Any other type, or a null type, keeps every compare type unchanged.
            compareList = compareTypes;
        }
        return compareList;
    }
}
