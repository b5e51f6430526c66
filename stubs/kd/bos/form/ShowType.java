// Stand-in for the platform's form show types.
package kd.bos.form;

public enum ShowType {
    Default, Modal, NonModal, InContainer, MainNewTabPage, InCurrentForm, NewWindow, Floating, IFrame
}
