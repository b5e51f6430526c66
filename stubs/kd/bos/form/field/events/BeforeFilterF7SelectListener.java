// Stand-in for the platform's listener told before a filter field's value picker (F7) opens.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {

    void beforeF7Select(BeforeFilterF7SelectEvent event);
}
