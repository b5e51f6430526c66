// Stand-in for the platform's basedata controller event: the list asking and its show parameter;
// controllers add their core filters.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final FormShowParameter formShowParameter;
    private final BasedataControllerSourceEnum sourceEnum;
    private final List<QFilter> qfilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(Object source, FormShowParameter formShowParameter,
            BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.formShowParameter = formShowParameter;
        this.sourceEnum = sourceEnum;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }

    /** The core filters the controllers added. */
    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
