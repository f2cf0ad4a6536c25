package kd.swc.hsbp.common.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 薪酬字符串工具类
 */
public class SWCStringUtils {

    /**
     * Null and "" are empty; blanks are not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not.
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Joins the texts language by language with the separator. For each language held by any part,
     * the parts that have a text in that language are joined in order; null parts are skipped.
     */
    public static LocaleString joinLocaleString(String separator, LocaleString... parts) {
        LocaleString result = new LocaleString();
        if (parts == null) {
            return result;
        }
        Set<String> langs = new LinkedHashSet<>();
        for (LocaleString part : parts) {
            if (part != null) {
                langs.addAll(part.keySet());
            }
        }
        for (String lang : langs) {
            StringJoiner joiner = new StringJoiner(separator);
            for (LocaleString part : parts) {
                if (part != null && part.get(lang) != null) {
                    joiner.add(part.get(lang));
                }
            }
            result.put(lang, joiner.toString());
        }
        return result;
    }
}
