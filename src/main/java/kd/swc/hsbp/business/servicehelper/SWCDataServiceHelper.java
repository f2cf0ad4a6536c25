/*
 * Passes the entity name to HRBaseServiceHelper and adds nothing of its own.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 薪酬数据服务帮助类：对一个实体的查询、保存与删除
 */
public class SWCDataServiceHelper extends HRBaseServiceHelper {

    public SWCDataServiceHelper(String entityName) {
        super(entityName);
    }
}
