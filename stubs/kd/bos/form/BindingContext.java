// Stand-in for the platform's data binding context handed to a control's bindData.
package kd.bos.form;

public class BindingContext {

    private final Object dataEntity;
    private final int rowIndex;

    public BindingContext(Object dataEntity) {
        this(dataEntity, 0);
    }

    /** A binding of the row at rowIndex of the data entity (0 for a single entity). */
    public BindingContext(Object dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
