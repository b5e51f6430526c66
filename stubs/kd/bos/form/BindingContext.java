// Stand-in for the platform's data binding context handed to a control's bindData.
package kd.bos.form;

public class BindingContext {

    private final Object dataEntity;

    public BindingContext(Object dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
