// Stand-in for the platform's language enum: the request context's language, zh_CN by default.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return RequestContext.get().getLang();
    }

    public java.util.Locale getLocale() {
        String[] parts = name().split("_");
        return new java.util.Locale(parts[0], parts[1]);
    }

    public static String defaultLangStr() {
        return zh_CN.name();
    }
}
