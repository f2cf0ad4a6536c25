/*
 * Builds query filters and drives form behaviour for an area type ("areatype") and a country
 * field. When the area type is "1", the country is hidden and cleared. Otherwise the country is
 * shown and made mandatory, and checkArea rejects a record whose type is "2" but has no country.
 * The two confirm methods run when a message box closes: on Cancel they restore the previous value
 * carried in the event's custom value, and otherwise they apply the country state and clear the
 * given header fields and entry entities through the private helpers.
 */
package kd.swc.hsbp.business.area;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 包含区域类型和国家的辅助类
 *
 */
public class AreaHelper {

    /**
     * 添加区域国家的QFilter
     * @param countryId 国家的ID
     */
    public static QFilter addCountryFilter(long countryId) {
        // The set holds the given country and 0, so rows with no country (id 0) also match. For
        // example, countryId 86 gives country.id in (86, 0), and countryId 0 leaves a single
        // element.
        Set<Long> set = new HashSet<Long>(2);
        set.add(countryId);
        set.add(0L);
        return new QFilter("country.id", "in", set);
    }

    /**
     * 添加区域活动选择的QFilter
     * @param countryId 国家的ID
     * @param areaType 区域类型
     */
    public static QFilter addAreaFilter(long countryId, String areaType) {
        // An empty area type yields null rather than a filter, so callers must handle having no
        // filter at all.
        if(SWCStringUtils.isEmpty(areaType)){
            return null;
        }
        // Area type "1" filters by type alone and ignores countryId. Any other non-empty value
        // falls through to the same country-or-zero filter that addCountryFilter builds.
        if (areaType.equals("1")) {
            return new QFilter("areatype", "=", "1");
        }
        Set<Long> set = new HashSet<Long>(2);
        set.add(countryId);
        set.add(0L);
        return new QFilter("country.id", "in", set);
    }

    /**
     * 校验区域和国家是否维护
     * @param dataEntity 待校验的主数据
     */
    public static boolean checkArea(DynamicObject dataEntity) {
        String arealtype = dataEntity.getString("areatype");
        long countryId = dataEntity.getLong("country.id");
        // A record fails only when its area type is empty, or is "2" with country id 0 (no country
        // picked). Any other non-empty type passes whatever the country is.
        if (SWCStringUtils.isEmpty(arealtype) || (SWCStringUtils.equals("2",arealtype) && 0 == countryId)) {
            return false;
        }
        return true;
    }

    /**
     * 国际和非国际状态下的国家控制
     */
    public static void setAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        DynamicObject dataEntity = model.getDataEntity();
        String arealtype = dataEntity.getString("areatype");
        if (SWCStringUtils.equals(arealtype,"1")) {
            // The country is cleared inside the same beginInit/endInit bracket the confirm methods
            // use when restoring values, and the field is redrawn only after endInit.
            model.beginInit();
            model.setValue("country", null);
            view.setVisible(Boolean.FALSE, new String[]{"country"});
            model.endInit();;
            view.updateView("country");
        } else {
            // Every type other than "1", including an empty one, shows the country and makes it
            // mandatory.
            view.setVisible(Boolean.TRUE, new String[]{"country"});
            BasedataEdit country = view.getControl("country");
            country.setMustInput(true);
            view.updateView("country");
        }
    }

    /**
     * 初始化国际和非国际状态下的国家控制
     */
    public static void initAreaTypeAndcountryStatus(IDataModel model, IFormView view) {
        // Uses the same visibility rules as setAreaTypeAndcountryStatus, but leaves the stored
        // country value untouched.
        DynamicObject dataEntity = model.getDataEntity();
        String arealtype = dataEntity.getString("areatype");
        if (SWCStringUtils.equals(arealtype,"1")) {
            view.setVisible(Boolean.FALSE, new String[]{"country"});
            view.updateView("country");
        } else {
            view.setVisible(Boolean.TRUE, new String[]{"country"});
            BasedataEdit country = view.getControl("country");
            country.setMustInput(true);
            view.updateView("country");
        }
    }

    /**
     * 所属区域类型变化之后，确认是否需要清除其他信息
     * @param event 确认信息
     * @param keys 待清除的属性
     * @param entryEntityKeys 分录实体，待清除的属性
     */
    public static void confirmAfterModifyAraeType(MessageBoxClosedEvent event, IDataModel model, IFormView view,
        String[] keys, String[] entryEntityKeys) {
        // With nothing to clear the method returns at once, so even a Cancel does not restore the
        // earlier area type.
        if (null == keys && null == entryEntityKeys) {
            return ;
        }
        if (MessageBoxResult.Cancel.equals(event.getResult())) {
            // The custom value is expected to hold the area type from before the change, so Cancel
            // puts it back and leaves all other fields as they were.
            String customVaule = event.getCustomVaule();
            model.beginInit();
            model.setValue("areatype", customVaule);
            model.endInit();
            view.updateView("areatype");
        } else {
            // The order matters: country visibility and the cleared country are settled first, and
            // only then are the caller's listed fields and entry entities emptied.
            AreaHelper.setAreaTypeAndcountryStatus(model, view);
            AreaHelper.updateView(model, view, keys);
            AreaHelper.updateEntryEntityView(model, view, entryEntityKeys);
        }
    }

    /**
     * 国家变化之后，确认是否需要清除其他信息
     * @param event 确认信息
     * @param keys 待清除的属性
     * @param entryEntityKeys 分录实体，待清除的属性
     */
    public static void confirmAfterModifyCountry(MessageBoxClosedEvent event, IDataModel model, IFormView view,
        String[] keys, String[] entryEntityKeys) {
        // There is no early return here when both key arrays are null, so Cancel still restores
        // the previous country. On confirm, both clearing helpers simply return on a null or empty
        // array.
        if (MessageBoxResult.Cancel.equals(event.getResult())) {
            String customVaule = event.getCustomVaule();
            model.beginInit();
            model.setValue("country", customVaule);
            model.endInit();
            view.updateView("country");
        } else {
            updateView(model, view, keys);
            AreaHelper.updateEntryEntityView(model, view, entryEntityKeys);
        }
    }

    /**
     * 清除属性
     */
    private static void updateView(IDataModel model, IFormView view, String... keys) {
        if (null == keys || 0 == keys.length) {
            return ;
        }
        for (String key: keys) {
            // Each key is set to null directly on the data entity, and then only that field is
            // redrawn.
            model.getDataEntity().set(key, null);
            view.updateView(key);
        }

    }

    /**
     * 清除实体属性
     */
    private static void updateEntryEntityView(IDataModel model, IFormView view, String... entryEntityKeys) {
        if (null == entryEntityKeys || 0 == entryEntityKeys.length) {
            return ;
        }
        for (String key: entryEntityKeys) {
            DynamicObjectCollection entryEntity = model.getEntryEntity(key);
            // Keys for which the model returns no entry collection are skipped; every other listed
            // entry loses all of its rows.
            if (null != entryEntity) {
                model.deleteEntryData(key);
                view.updateView(key);
            }
        }
    }

}
