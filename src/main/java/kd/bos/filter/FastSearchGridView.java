/*
 * The fast search view; it differs from the base class only by the client key "fast".
 */
package kd.bos.filter;

/**
 * 快速搜索视图。
 */
public class FastSearchGridView extends AbstractFilterGridView {

    @Override
    public String getClientKey() {
        return "fast";
    }
}
