// Stand-in for the platform's localized text: texts keyed by language ("zh_CN", "en_US", ...), read in the current language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;
    public static final String GLang = "GLang";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString text = new LocaleString();
        if (map != null) {
            text.putAll(map);
        }
        return text;
    }

    private static String currentLang() {
        return RequestContext.get().getLang().name();
    }

    @Override
    public String getLocaleValue() {
        String value = get(currentLang());
        if (value == null) {
            value = get(GLang);
        }
        if (value == null) {
            value = get("zh_CN");
        }
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        put(currentLang(), value);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
