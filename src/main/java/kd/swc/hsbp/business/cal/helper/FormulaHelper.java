/*
 * Renames calculation-element references inside hsas_formula expression text. getChangeMap
 * compares submitted names with stored names for one item type. It returns keys such as "SL[old]"
 * mapped to "SL[new]" and records each old key's uniquecode in uniqueCodeRelMap.
 * updateCalElementName then takes a distributed lock and finds formulas whose dependency field for
 * that item type contains the uniquecode. It rewrites originalexp in two passes through
 * placeholders and saves the touched formulas in one update. The two maps must come from the same
 * getChangeMap call so their keys line up.
 */
package kd.swc.hsbp.business.cal.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

public class FormulaHelper {

    /**
     * Item type codes used by getChangeMap to pick the item entity and by getQfilter to pick the
     * dependency field. BSP appears only in getQfilter.
     */
    public static final String ITEM_TYPE_SL = "SL";
    public static final String ITEM_TYPE_BS = "BS";
    public static final String ITEM_TYPE_AC = "AC";
    public static final String ITEM_TYPE_SP = "SP";
    public static final String ITEM_TYPE_FT = "FT";
    public static final String ITEM_TYPE_BSP = "BSP";
    
    /**
     * Placeholder pattern for the first rename pass; index 1 gives "replace[1]".
     */
    public static final String replaceKey = "replace[%d]";
    private static final Log log = LogFactory.getLog(FormulaHelper.class);

    /**
     * 1.更新业务公式名字—根据唯一标识
     * 先把旧名替换成临时变量，再把临时变量替换成新名，避免名字互换时相互覆盖
     * @param changeMap
     * @param uniqueCodeRelMap
     * @param itemType 计算项目类型
     * ①临时变量名暂定”replace[%d]”;
        ②获取依赖旧值唯一标识的所有公式数据;
        ③处理循环值;
            for(遍历changeMap中的老值){
                临时变量名取值：replace[%d];
                公式原文中老值 = 临时变量名;
            }
        ④循环新值;
            for(遍历changeMap中的老值){
                公式原文中老值(临时变量) = 新值;
            }
        ⑤保存公式;
     */
    public static void updateCalElementName(Map<String, String> changeMap,
            Map<String, String> uniqueCodeRelMap, String itemType) {
        // An empty or null change map returns before any lock is created.
        if(changeMap == null || changeMap.size() == 0) {
            return;
        }
        
        // All renames share one fixed lock key, so concurrent updates of any item type run one at
        // a time.
        String lockKey = "_updateFormula";
        DLock lock = DLock.create(lockKey);
        try{
            // The wait is 300000 ms (5 minutes). On timeout only an error is logged and the method
            // returns without changing any formula.
            if(lock.tryLock(5 * 60 * 1000L)) {
                doUpdateCalElementName(changeMap,uniqueCodeRelMap,itemType);
            } else {
                log.error("获取分布式锁超时");
            }
        }catch(Exception e) {
            // The exception is logged and then rethrown, so the caller still sees the failure.
            log.error("update formula error", e);
            throw e;
        } finally {
            lock.unlock();
            lock.close();
        }
    }
    
    private static void doUpdateCalElementName(Map<String, String> changeMap,
            Map<String, String> uniqueCodeRelMap, String itemType) {
        //①临时变量名暂定”replace[%d]”;
        Map<String, String> replaceMap = new HashMap(changeMap.size());
        Set<String> oldNameSet = changeMap.keySet();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_formula");
    
        // Filled by searchFormulaByElementName, with each formula added once even if it references
        // several renamed names; this list is what gets saved.
        List<DynamicObject> allFormulaList = new ArrayList(10);
        // 根据旧名称对应的唯一标识，查询出hsas_formula
        Map<String, List<DynamicObject>> formulaListMap = searchFormulaByElementName(oldNameSet,allFormulaList,uniqueCodeRelMap,itemType);
        //如果查出来的公式列表为空，直接返回
        if (CollectionUtils.isEmpty(allFormulaList)) {
            return;
        }
        //处理循环值
        int index = 1;
        // First pass: each old name gets its own numbered placeholder. Example: swapping
        // "SL[A]"→"SL[B]" and "SL[B]"→"SL[A]" turns "SL[A]+SL[B]" into "replace[1]+replace[2]",
        // and the second pass yields "SL[B]+SL[A]". Replacing directly would give "SL[B]+SL[B]" or
        // "SL[A]+SL[A]".
        for(Map.Entry<String, String> entry : changeMap.entrySet()) {
            String oldName = entry.getKey();
            String tempExp = String.format(Locale.ROOT, replaceKey, index++);
            replaceMap.put(oldName, tempExp);
            
            List<DynamicObject> formulaList = formulaListMap.get(oldName);
            // A formula shared by several names is the same object in each list, so edits from
            // different names accumulate on one object.
            for (DynamicObject formula : formulaList) {
                // ③处理循环值
                String originalExp = formula.getString("originalexp");
                // String.replace swaps every literal occurrence, not a regular expression.
                originalExp = originalExp.replace(oldName, tempExp);
                formula.set("originalexp", originalExp);
            }
        }
        //循环新值
        for(Map.Entry<String, String> entry : changeMap.entrySet()) {
            String oldName = entry.getKey();
            String newName = entry.getValue();
            String tempExp = replaceMap.get(oldName);
            
            List<DynamicObject> formulaList = formulaListMap.get(oldName);
            for (DynamicObject formula : formulaList) {
                // ④循环新值
                String originalExp = formula.getString("originalexp");
                originalExp = originalExp.replace(tempExp, newName);
                formula.set("originalexp", originalExp);
            }
        }
        // 保存公式
        DynamicObject[] formulas = new DynamicObject[allFormulaList.size()];
        allFormulaList.toArray(formulas);
        helper.update(formulas);
    }

    /**
     * 2.获取新老名字变更的数据（最终结果返回 旧名:新名，uniqueCodeRelMap中放入 旧名:uniqueCode)
     * 注意这里不是根据uniquecode来取差异，而是根据id来取差异
     * @param dataMap
     * @param itemType
     * @param uniqueCodeRelMap
     * @return
     */
    public static Map<String, String> getChangeMap(Map<Long, String> dataMap, String itemType,
            Map<String, String> uniqueCodeRelMap) {
        if (dataMap == null || dataMap.isEmpty()) {
            return new HashMap<String, String>(0);
        }
        
        String itemMeta = null;
        // 只考虑薪酬项目,业务项目,专项附加扣除,分摊项目,积累项目，才需要变更业务公式中的名字
        switch (itemType) {
            case ITEM_TYPE_SL:
                itemMeta = "hsbs_salaryitem";
                break;
            case ITEM_TYPE_BS:
                itemMeta = "hsbs_bizitem";
                break;
            case ITEM_TYPE_SP:
                itemMeta = "hsbs_supportitem";
                break;
            case ITEM_TYPE_FT:
                itemMeta = "hsbs_fetchitem";
                break;
            case ITEM_TYPE_AC:
                itemMeta = "hsas_accumulator";
                break;
            default:
                return new HashMap<String, String>(0);
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper(itemMeta);
        // Loads the stored names and uniquecodes for the submitted ids; ids not found in the
        // entity are simply skipped.
        DynamicObject[] oldDatas = helper.query("id,name,uniquecode",
                new QFilter[] { new QFilter("id", QCP.in, dataMap.keySet()) });
        if (oldDatas == null || oldDatas.length <= 0) {
            return new HashMap<String, String>(0);
        }

        Map<String, String> changeMap = new HashMap<String, String>(16);
        // 【重点】名字新老值不等，代表发生改变，封装 旧名:新名 和 旧名:uniquecode
        String keyFormat = itemType + "[%s]";
        for (DynamicObject oldData : oldDatas) {
            String oldName = oldData.getString("name");
            String newName = dataMap.get(oldData.getLong("id"));
            // Only ids whose stored name differs from the submitted one produce entries. Unchanged
            // names add nothing, so an empty map results when nothing was renamed.
            if (!SWCStringUtils.equals(oldName, newName)) {
                changeMap.put(String.format(Locale.ROOT,keyFormat, oldName), String.format(Locale.ROOT,keyFormat, newName));
                uniqueCodeRelMap.put(String.format(Locale.ROOT,keyFormat, oldName), oldData.getString("uniquecode"));
            }
        }
        return changeMap;
    }

    /**
     * 根据唯一标识查询依赖该项目的公式
     * @param elementNameSet
     * @param allFormulaList
     * @param uniqueCodeRelMap
     * @param itemType
     * @return
     */
    private static Map<String, List<DynamicObject>> searchFormulaByElementName(Set<String> elementNameSet, List<DynamicObject> allFormulaList,
            Map<String, String> uniqueCodeRelMap,String itemType) {
        // formulaMap removes duplicates by id across all names, so a formula that depends on two
        // renamed items is loaded once and then reused in both lists.
        Map<Long, DynamicObject> formulaMap = new HashMap<Long, DynamicObject>(16);
        Map<String, List<DynamicObject>> formulaListMap = new HashMap<String, List<DynamicObject>>(16);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_formula");
        
        for (String elementName : elementNameSet) {
            List<DynamicObject> formulaList = new ArrayList<DynamicObject>(10);
            //按项目类型对应的依赖字段构造qfilter
            QFilter filter = getQfilter(uniqueCodeRelMap.get(elementName),itemType);
            //looking the old info
            DynamicObject[] formulas = helper.query("id,originalexp", new QFilter[] {filter});
            for (DynamicObject formula : formulas) {
                Long formulaId = formula.getLong("id");
                if (!formulaMap.containsKey(formulaId)) {
                    formulaMap.put(formulaId, formula);
                    formulaList.add(formula);
                    allFormulaList.add(formula);
                } else {
                    formulaList.add(formulaMap.get(formulaId));
                }
            }
            // 【重点】构造每个名称对应的公式行列表
            formulaListMap.put(elementName, formulaList);
        }
        return formulaListMap;
    }

    /**
     * 根据唯一标识和项目类型，构造查询条件
     * @param uniqueCode
     * @param itemType
     * @return
     */
    private static QFilter getQfilter(String uniqueCode, String itemType) {
        QFilter filter = null;
        // Wrapping the uniquecode in % on both sides makes the LIKE a substring match on the
        // dependency field.
        String value = "%"+uniqueCode+"%";
        // Each item type searches its own dependency column; BSP searches bsitemprop.
        switch (itemType) {
            case ITEM_TYPE_SL:
                filter = new QFilter("dependonsitem", QCP.like, value);
                break;
            case ITEM_TYPE_BS:
                filter = new QFilter("dependonbsitem", QCP.like, value);
                break;
            case ITEM_TYPE_AC:
                filter = new QFilter("dependonacc", QCP.like, value);
                break;
            case ITEM_TYPE_SP:
                filter = new QFilter("dependonspitem", QCP.like, value);
                break;
            case ITEM_TYPE_FT:
                filter = new QFilter("dependonftitem", QCP.like, value);
                break;
            case ITEM_TYPE_BSP:
                filter = new QFilter("bsitemprop", QCP.like, value);
                break;
            default:
                filter = new QFilter("1", QCP.not_equals, 1);
        }
        return filter;
    }
}
