// Stand-in for the platform's source of a basedata controller call: a list, or an F7 lookup.
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
    LIST, F7
}
