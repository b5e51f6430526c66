// Stand-in for the platform's item-class field editor: base data whose entity is chosen in a type field.
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
}
