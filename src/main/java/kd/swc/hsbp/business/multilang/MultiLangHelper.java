/*
 * Returns the list delimiter for the current language: a full-width comma for zh_CN or zh_TW, an
 * ASCII comma otherwise.
 */
package kd.swc.hsbp.business.multilang;

import kd.bos.lang.Lang;

/**
 * 多语言辅助类
 */
public class MultiLangHelper {
    public static String getMultiLangDelimiter(){
        Lang lang = Lang.get();
        return Lang.zh_CN == lang || Lang.zh_TW == lang?
                "，":",";
    }
}
