/*
 * Restricts the calculation-frequency F7 selection list. It first counts enabled hsbs_calfrequency
 * rows with areatype "2" for the given country. It then filters the list either by that country or
 * by areatype "1", always adds enable = "1", and sorts by coefficient descending.
 */
package kd.swc.hsbp.business.cal.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class CalFrequencyFilterHelper {

    /**
     * 设置核算频率的过滤条件
     * 
     * @param evt
     * @param countryId 国家
     */
    public static void setCalFrequencyFilter(BeforeF7SelectEvent evt, Long countryId) {
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hsbs_calfrequency");
        // 查询统计当前国家下是否有可用的频率
        int count = getEnableFrequencyNums(countryId, swcDataServiceHelper);
        QFilter qFilter;
        // A non-zero country with at least one matching frequency narrows the list to that
        // country. A zero country id, or a count of 0, falls back to areatype "1" rows. Example:
        // countryId 5 with count 0 gives areatype = "1".
        if (countryId != 0L) {
            // 设置有可用频率的国家类别
            if (count > 0) {
                qFilter = new QFilter("country", QCP.equals, countryId);
            } else {
                qFilter = new QFilter("areatype", QCP.equals, "1");
            }
        } else {
            qFilter = new QFilter("areatype", QCP.equals, "1");
        }
        List<QFilter> qFilters = new ArrayList(10);
        qFilters.add(qFilter);
        qFilters.add(new QFilter("enable", QCP.equals, "1"));
        
        // The cast expects the F7 to open a list form. setQFilters installs both conditions
        // together, and the ordering makes higher coefficients appear first.
        ListFilterParameter listFilterParameter = ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter();
        listFilterParameter.setOrderBy("coefficient desc");

        listFilterParameter.setQFilters(qFilters);
    }

    /**
     * 获取可用状态下的核算频率个数
     * 
     * @param countryWLId
     * @param swcDataServiceHelper
     * @return
     */
    private static int getEnableFrequencyNums(Long countryWLId, SWCDataServiceHelper swcDataServiceHelper) {
        // All three conditions are joined with and, so a row counts only when country, enable and
        // areatype all match.
        QFilter qFilterDefFreq = new QFilter("country", QCP.equals, countryWLId);
        qFilterDefFreq.and(new QFilter("enable", QCP.equals, "1"));
        qFilterDefFreq.and(new QFilter("areatype",QCP.equals, "2"));
        return swcDataServiceHelper.count(new QFilter[] {qFilterDefFreq});
    }
}
