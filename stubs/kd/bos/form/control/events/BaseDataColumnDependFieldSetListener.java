// Stand-in for the platform's listener of the base data filter field dependency event.
package kd.bos.form.control.events;

public interface BaseDataColumnDependFieldSetListener {

    void dependFieldSet(BaseDataColumnDependFieldSetEvent evt);
}
