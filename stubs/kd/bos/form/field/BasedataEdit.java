// Stand-in for the platform's base data field editor: picks a record of the referenced base data.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
}
