// Stand-in for the HR base layer's history-version request: the rows to version and how.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String entityNumber;
    private DynamicObject[] hisDyns;
    private boolean needValidateDate = true;
    private boolean atomicTrans = true;
    private boolean effImmediately;
    private String operateType;
    private boolean cancel_notSupported;
    private Long eventId;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public void setNeedValidateDate(boolean needValidateDate) {
        this.needValidateDate = needValidateDate;
    }

    public void setAtomicTrans(boolean atomicTrans) {
        this.atomicTrans = atomicTrans;
    }

    public boolean isEffImmediately() {
        return effImmediately;
    }

    public void setEffImmediately(boolean effImmediately) {
        this.effImmediately = effImmediately;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setCancel_notSupported(boolean cancel_notSupported) {
        this.cancel_notSupported = cancel_notSupported;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
