// Stand-in for the platform's filter metadata: the compare types, by id and by compare group.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The compare types and their groups. A field's compare group ids (comma separated) say which
 * compare types it offers: "0" text, "1" number, "2" date, "3" base data, "4" combo and
 * check box, "9" the range types added to dates and quantities in lists.
 */
public class FilterMetadata {

    private static final FilterMetadata INSTANCE = new FilterMetadata();

    private final Map<String, CompareType> compareTypes = new LinkedHashMap<>();
    private final Map<String, List<String>> groups = new LinkedHashMap<>();

    private FilterMetadata() {
        add("67", "等于", "=");
        add("83", "不等于", "<>");
        add("59", "包含", "like");
        add("58", "不包含", "not like");
        add("60", "开始于", "startwith");
        add("211", "结束于", "endwith");
        add("37", "为空", "is null");
        add("9", "不为空", "is not null");
        add("17", "等于任意一个", "in");
        add("18", "不等于任意一个", "not in");
        add("10", "大于", ">");
        add("13", "大于或等于", ">=");
        add("51", "小于", "<");
        add("63", "小于或等于", "<=");
        add("92", "介于", "between");
        CompareType today = add("24", "今天", "today");
        today.setClassName("kd.bos.entity.filter.CompareType.today");
        group("0", "67", "83", "59", "58", "60", "211", "37", "9", "17", "18");
        group("1", "67", "83", "10", "13", "51", "63", "37", "9");
        group("2", "67", "83", "10", "13", "51", "63", "24", "37", "9");
        group("3", "67", "83", "17", "18", "59", "58", "37", "9");
        group("4", "17", "18", "67", "83");
        group("9", "92");
    }

    public static FilterMetadata get() {
        return INSTANCE;
    }

    private CompareType add(String id, String name, String operate) {
        CompareType compareType = new CompareType(id, name, operate);
        compareTypes.put(id, compareType);
        return compareType;
    }

    private void group(String groupId, String... ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        groups.put(groupId, list);
    }

    /** The compare type of that id, or null. */
    public CompareType getCompareType(String id) {
        return id == null ? null : compareTypes.get(id.trim());
    }

    /** Every compare group with its compare types, in the groups' order. */
    public List<CompareCategory> getCompareCategories() {
        List<CompareCategory> categories = new ArrayList<>();
        for (String groupId : groups.keySet()) {
            categories.add(new CompareCategory(groupId, getCompareTypes(groupId)));
        }
        return categories;
    }

    /** The compare types of the groups (one id or several, comma separated), each once, in order. */
    public List<CompareType> getCompareTypes(String groupIds) {
        List<CompareType> list = new ArrayList<>();
        if (groupIds == null) {
            return list;
        }
        for (String groupId : groupIds.split(",")) {
            List<String> ids = groups.get(groupId.trim());
            if (ids != null) {
                for (String id : ids) {
                    CompareType compareType = compareTypes.get(id);
                    if (!list.contains(compareType)) {
                        list.add(compareType);
                    }
                }
            }
        }
        return list;
    }
}
