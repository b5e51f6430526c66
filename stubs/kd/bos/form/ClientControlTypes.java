// Stand-in for the platform's client control type names: the "type" a control's client config carries.
package kd.bos.form;

public class ClientControlTypes {

    /** The list's filter panel. */
    public static final String ListQueryPanel = "listqueryfilter";
    /** The scheme part of a filter panel. */
    public static final String SchemeFilterView = "schemefilterview";

    private ClientControlTypes() {
    }
}
