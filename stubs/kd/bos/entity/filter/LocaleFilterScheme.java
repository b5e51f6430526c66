// Stand-in for the platform's language rows of a filter scheme, by language id.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;

public class LocaleFilterScheme extends LinkedHashMap<String, FilterSchemeL> {

    private static final long serialVersionUID = 1L;

    public void setItem(String localeId, FilterSchemeL filterSchemeL) {
        put(localeId, filterSchemeL);
    }
}
