// Stand-in for the platform's listener of a filter panel's mode switch.
package kd.bos.form.control.events;

public interface SwitchModeListener {

    void switchMode(SwitchModeEvent event);
}
