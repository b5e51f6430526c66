// Stand-in for the platform's multi-language field value as the ORM reads it: a locale string.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
