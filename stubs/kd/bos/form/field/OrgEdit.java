// Stand-in for the platform's organisation field editor.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
