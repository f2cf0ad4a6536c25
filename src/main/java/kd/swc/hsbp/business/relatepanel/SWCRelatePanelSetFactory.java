/*
 * Supplies the related-panel tab settings of an entity type for each language, keeping them in the
 * hsbp application cache as JSON lists. getRelatePageInfoList loads settings with enable 1 and
 * status C from the database into the cache, then reads back the current language's entry. It
 * drops the salary tax filing tab unless tax calculation is enabled for the given region.
 * getRelatePageInfo searches that list. clearHRRelatePanelSetMap removes the cached entries for
 * every language so the next read reloads them.
 */
package kd.swc.hsbp.business.relatepanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCRelatePanelSetFactory {
    private static final Log logger = LogFactory.getLog(SWCRelatePanelSetFactory.class);

    private static String APPID_HSBP = "hsbp";

    /**
     * A full cache key is this prefix, then the entity type id, then the language text, with no
     * separators, so entity type 123 gives relatePage_123 followed by the language.
     */
    private static String RELATEPAGE_PRE = "relatePage_";

    /**
     * 从缓存中读取关联面板信息列表
     * 
     * @param relateEntityTypeId
     * @return
     */
    public static List<RelatePageInfo> getRelatePageInfoList(String relateEntityTypeId, Long regionId) {
        String lang = RequestContext.get().getLang().getLocale().toString();
        String cacheKey = RELATEPAGE_PRE + relateEntityTypeId + lang;
        String jsonString = "";
        List<RelatePageInfo> relatePageList = new ArrayList<>();

        // jsonString starts empty, so this branch runs on every call and the cache for this entity
        // type is rebuilt from the database before it is read.
        if (SWCStringUtils.isEmpty(jsonString)) {
            initPageSetMapByEntityType(relateEntityTypeId);
            jsonString = (String)SWCAppCache.get(APPID_HSBP).get(cacheKey, String.class);
        }
        // 初始化还没有取到数据，返回空集合
        if (SWCStringUtils.isEmpty(jsonString)) {
            return relatePageList;
        }
        relatePageList = SerializationUtils.fromJsonStringToList(jsonString, RelatePageInfo.class);
        // If the cached JSON parses to an empty list, the cache is loaded and read once more
        // before parsing again.
        if (CollectionUtils.isEmpty(relatePageList)) {
            initPageSetMapByEntityType(relateEntityTypeId);
            jsonString = (String)SWCAppCache.get(APPID_HSBP).get(cacheKey, String.class);
        }
        // 初始化还没有取到数据，返回空集合
        if (SWCStringUtils.isEmpty(jsonString)) {
            return relatePageList;
        }
        relatePageList = SerializationUtils.fromJsonStringToList(jsonString, RelatePageInfo.class);
        // A region with tax calculation enabled gets the full list. A null region, or one with it
        // disabled, has the tax filing tab removed.
        if (regionId != null && TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(regionId)) {
            return relatePageList;
        }
        Iterator<RelatePageInfo> iterator = relatePageList.iterator();
        while (iterator.hasNext()) {
            RelatePageInfo pageInfo = iterator.next();
            // 征税列表隐藏，没有启用，不显示tab
            if ("hsas_salarytaxfilerel".equals(pageInfo.getPageNumber())) {
                iterator.remove();
                // Only the first matching entry is removed.
                break;
            }
        }
        return relatePageList;
    }

    /**
     * 从数据库中将某个实体一些的关联面板初始化到缓存中
     * 
     * @param relateEntityTypeId
     */
    private static void initPageSetMapByEntityType(String relateEntityTypeId) {
        // The class lock keeps two cache loads from interleaving. It does not cover the cache
        // reads in getRelatePageInfoList.
        synchronized (SWCRelatePanelSetFactory.class) {
            Map<String, List<RelatePageInfo>> pageMap = queryRelatePageInfoList(relateEntityTypeId);
            String lang = RequestContext.get().getLang().getLocale().toString();
            pageMap.entrySet().stream().forEach(entry -> {
                // Only lists whose key contains the current locale text are written. Lists built
                // for the other languages are discarded here.
                if (entry.getKey().contains(lang)) {
                    SWCAppCache.get(APPID_HSBP).put(entry.getKey(), SerializationUtils.toJsonString(entry.getValue()));
                }
            });
        }
    }

    /**
     * 清理相关缓存
     * 
     * @param relateEntityTypeId
     */
    public static void clearHRRelatePanelSetMap(String relateEntityTypeId) {
        // Builds each key the same way queryRelatePageInfoList does, one per Lang value, and
        // removes it only when a non-empty entry is cached.
        ISWCAppCache appCache = SWCAppCache.get(APPID_HSBP);
        Lang[] langs = Lang.values();
        String cachePre = RELATEPAGE_PRE + relateEntityTypeId;
        for (int i = 0; i < langs.length; i++) {
            Lang tempLang = langs[i];
            String cacheKey = new StringBuilder(cachePre).append(tempLang).toString();
            String relatePageJson = (String)appCache.get(cacheKey, String.class);
            if (SWCStringUtils.isNotEmpty(relatePageJson)) {
                appCache.remove(cacheKey);
            }
        }
    }

    /**
     * 根据实体标识从数据库读取关联配置信息
     * 
     * @param relateEntityTypeId
     *            实体ID
     * @return
     */
    private static Map<String, List<RelatePageInfo>> queryRelatePageInfoList(String relateEntityTypeId) {
        // 初始化关联面板明细数据;
        String selectFields = "number,entitytype.id,pageinfo,name,pagetype,mainPropName,filterCondition,enable,status,url";
        // A non-numeric id makes Long.valueOf throw NumberFormatException before any query runs.
        Long relateEntityTypeLongId = Long.valueOf(relateEntityTypeId);
        QFilter typeFilter = new QFilter("entitytype.id", "=", relateEntityTypeLongId);
        typeFilter.and("enable", "=", "1");
        typeFilter.and("status", "=", "C");
        QFilter[] filterArray = {typeFilter};
        String order = "index,number";
        DynamicObject[] pageSetColl = BusinessDataServiceHelper.load("hsbs_relatepanelset", selectFields, filterArray,
            order);
        Lang[] langs = Lang.values();
        Map<String, List<RelatePageInfo>> pageMap = new HashMap<>(16);
        String cachePre = RELATEPAGE_PRE + relateEntityTypeId;
        // Builds one list per Lang value from the same loaded records, so every language gets its
        // panels in the same index, number order. A record with no name row for a language is left
        // out of that language's list.
        for (int i = 0; i < langs.length; i++) {
            List<RelatePageInfo> pageList = new ArrayList<>();
            String tempLang = langs[i].toString();
            String cacheKey = new StringBuilder(cachePre).append(tempLang).toString();
            for (int j = 0; j < pageSetColl.length; j++) {
                DynamicObject pageDynObj = pageSetColl[j];

                LocaleDynamicObjectCollection localeColl =
                    (LocaleDynamicObjectCollection)pageDynObj.get("multilanguagetext");
                addPageList(pageList, tempLang, pageDynObj, localeColl);
            }
            pageMap.put(cacheKey, pageList);
        }

        return pageMap;
    }

    private static void addPageList(List<RelatePageInfo> pageList, String tempLang, DynamicObject pageDynObj,
        LocaleDynamicObjectCollection localeColl) {
        // Uses the first localized row whose localeid equals the language text, then stops. The
        // panel number is upper-cased, and the constructor that takes a url is used only when url
        // is non-empty.
        for (DynamicObject dynamicObject : localeColl) {
            if (!SWCStringUtils.equals(tempLang, dynamicObject.getString("localeid"))) {
                continue;
            }

            if (!SWCStringUtils.isEmpty(pageDynObj.getString("url"))) {
                RelatePageInfo relatePageInfo =
                    new RelatePageInfo(pageDynObj.getString("number").toUpperCase(), pageDynObj.getString("pageinfo_id"),
                        dynamicObject.getString("name"), pageDynObj.getString("pagetype"),
                        pageDynObj.getString("mainPropName"), pageDynObj.getString("filterCondition"),
                        pageDynObj.getString("url"));
                pageList.add(relatePageInfo);
                break;
            } else {
                RelatePageInfo relatePageInfo =
                    new RelatePageInfo(pageDynObj.getString("number").toUpperCase(), pageDynObj.getString("pageinfo_id"),
                        dynamicObject.getString("name"), pageDynObj.getString("pagetype"),
                        pageDynObj.getString("mainPropName"), pageDynObj.getString("filterCondition"));
                pageList.add(relatePageInfo);
                break;
            }

        }
    }

    /**
     * 读取某一个关联面板配置信息
     * 
     * @param relateEntityTypeId
     *            实体ID
     * @param pageNumber
     *            关联面板标识
     * @return
     */
    public static RelatePageInfo getRelatePageInfo(String relateEntityTypeId, String pageNumber, Long regionId) {
        RelatePageInfo relatePageInfo = null;
        List<RelatePageInfo> pageList = getRelatePageInfoList(relateEntityTypeId, regionId);
        // A linear, case-sensitive search. Because stored numbers are upper-cased, pageNumber must
        // be upper case to match. It returns null when nothing matches, and a null pageNumber
        // throws NullPointerException.
        int size = pageList.size();
        for (int i = 0; i < size; i++) {
            if (pageNumber.equals(pageList.get(i).getPageNumber())) {
                relatePageInfo = pageList.get(i);
                break;
            }
        }
        return relatePageInfo;
    }
}
