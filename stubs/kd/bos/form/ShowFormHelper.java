// Stand-in for the platform's show-form helper.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** A list of the bill's entities, as a lookup (F7) list when asked, shown modal. */
    public static ListShowParameter createShowListForm(String billFormId, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFormId(isLookUp ? FormMetadataCache.getFormConfig(billFormId).getF7ListFormId() : FormMetadataCache.getFormConfig(billFormId).getListFormId());
        parameter.setLookUp(isLookUp);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
