// Stand-in for the platform's root container of a page.
package kd.bos.form.container;

public class FormRoot extends Container {
}
