/*
 * Picks list delimiters from the language returned by Lang.get() at call time. zh_CN and zh_TW get
 * full-width Chinese punctuation, and every other language gets the ASCII mark. No value is
 * cached, so each call follows the current language.
 */
package kd.swc.hsbp.business.util;

import kd.bos.lang.Lang;

/**
 * Description: 多语言处理类
 */
public class MultiLangHelper {

    /**
     * 获取中文逗号分隔符
     */
    public static String getMultiLangCommaDelimiter() {
        Lang lang = Lang.get();
        String comma;
        if (Lang.zh_CN == lang || Lang.zh_TW == lang) {
            comma = "，";
        } else {
            comma = ",";
        }
        return comma;
    }

    /**
     * 获取中文、分隔符
     */
    public static String getMultiLangSlightDelimiter() {
        Lang lang = Lang.get();
        String comma;
        if (Lang.zh_CN == lang || Lang.zh_TW == lang) {
            comma = "、";
        } else {
            // Outside Chinese this falls back to a plain comma, so it returns the same value as
            // getMultiLangCommaDelimiter.
            comma = ",";
        }
        return comma;
    }

    /**
     * 获取中文分号逗号分隔符
     */
    public static String getMultiLangSemiCommaDelimiter() {
        Lang lang = Lang.get();
        String comma;
        if (Lang.zh_CN == lang || Lang.zh_TW == lang) {
            comma = "；";
        } else {
            comma = ";";
        }
        return comma;
    }
}
