// Stand-in for the platform's multi-language string: one value per locale id, the current
// language's value (else the default) answered by getLocaleValue.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String value = get(Lang.get().toString());
        return value != null ? value : get(Lang.defaultLangStr());
    }

    public void setLocaleValue(String value) {
        put(Lang.get().toString(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
