// Stand-in for the platform's per-user list options: the form's default options with the user's
// saved choices over them (merge rows, striped grid, hide sequence ...).
package kd.bos.entity.list.option;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListUserOption implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The custom parameter of a show parameter that overrides the merge-rows option for that page. */
    public static final String MERGE_ROW_PARAM = "mergerow";

    private final Map<String, Object> options = new HashMap<>();

    /** The platform defaults: entry rows of one bill merged, nothing else set. */
    public ListUserOption() {
    }

    public ListUserOption(Map<String, Object> options) {
        if (options != null) {
            this.options.putAll(options);
        }
    }

    /** Whether entry rows of one bill share merged header cells; the page's custom parameter wins. */
    public boolean isMergeRow(Map<String, Object> customParams) {
        if (customParams != null && customParams.get(MERGE_ROW_PARAM) != null) {
            return Boolean.parseBoolean(customParams.get(MERGE_ROW_PARAM).toString());
        }
        return get("mergerow", true);
    }

    public boolean isGridStriped() {
        return get("gridstriped", false);
    }

    public boolean isCellSum() {
        return get("cellsum", false);
    }

    public boolean isNoHeaderSpan() {
        return get("noheaderspan", false);
    }

    public boolean isShowZero() {
        return get("showzero", false);
    }

    public boolean isHideSeq() {
        return get("hideseq", false);
    }

    private boolean get(String name, boolean defaultValue) {
        Object value = options.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }
}
