/*
 * Static helpers for base data kept in versioned history. QFilter builders select current or past
 * versions through the iscurrentversion flag. View checks read custom show parameters to tell
 * current pages and lists from history ones. Save methods pack DynamicObject arrays into
 * HisVersionParamBo requests for the history service or controller. Other methods open the history
 * list, check edit mutex locks and look up ids through SWCDataServiceHelper. The history list
 * parameters set here are the same custom params that isHisList and removeDefaultHRQFilter read
 * back, so those keys must stay in step.
 */
package kd.swc.hsbp.business.historynew;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisVersionChangeService;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class BaseDataHisHelper {

    /**
     * Used only by the eventId overload of saveTimeVersion, to log timing.
     */
    private static final Log logger = LogFactory.getLog(BaseDataHisHelper.class);

    // 获取当前生效版本过滤条件
    public static QFilter getHisCurrFilter() {
        // Matches rows whose iscurrentversion flag is true; getHisVerFilter builds the opposite
        // condition.
        return new QFilter("iscurrentversion", "=", Boolean.TRUE);
    }

    // 当前生效版本过滤条件
    public static void addHisCurrFilter(QFilter filter) {
        // A null filter is skipped, so callers can pass an optional filter without checking it
        // first.
        if (filter == null) {
            return;
        }
        // 是否当前生效版本
        filter.and(getHisCurrFilter());
    }

    // 获取历史版本过滤条件
    public static QFilter getHisVerFilter() {
        return new QFilter("iscurrentversion", "=", Boolean.FALSE);
    }

    // 历史版本过滤条件
    public static void addHisVerFilter(QFilter filter) {
        if (filter == null) {
            return;
        }
        // 是否当前生效版本
        filter.and(getHisVerFilter());
    }

    // 是否当前界面
    public static boolean isCurrPage(IFormView view) {
        // Any page not flagged as history counts as current, including one with no fromPage param
        // at all.
        return !isHisPage(view);
    }

    // 是否历史界面
    public static boolean isHisPage(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        Object fromPage = params.get("fromPage");
        // Only the exact value fromHisAction marks a history page; any other value or a missing
        // key gives false.
        if (fromPage != null
                && "fromHisAction".equals(fromPage)) {
            return true;
        }

        return false;
    }

    // 是否当前界面列表
    public static boolean isCurrList(IFormView view) {
        return !isHisList(view);
    }

    public static boolean isHisList(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();

        // Either marker is enough. getOpenHisListPageParam sets both, so lists opened through it
        // are always seen as history lists.
        if ("hisinfolist".equals(params.get("hisinfolist"))
                || "showhisversion".equals(params.get("option"))) {
            return true;
        }

        return false;
    }

    /**
     * dataCol must hold at least one element, because the entity number is read from the first
     * one; all elements are taken to share that entity type.
     */
    public static void saveTempVersion(DynamicObject[] dataCol) {

        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEntityNumber(dataCol[0].getDataEntityType().getName());
        hisVersionParamBo.setHisDyns(dataCol);
        hisVersionParamBo.setNeedValidateDate(false);
        hisVersionParamBo.setAtomicTrans(false);

        // 保存
        HisVersionChangeService.getInstance().saveTempVersion(hisVersionParamBo);

    }

    public static HisResponse<VersionChangeRespData> saveTimeVersion(DynamicObject[] hisDyns, boolean effImmediately) {
        // Null or empty input returns null without calling the controller, so callers must handle
        // a null response.
        if (hisDyns == null || hisDyns.length == 0) {
            return null;
        }
        HisModelController hisModelController = new HisModelController();
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(effImmediately);
        // SAVE_VERSION goes through hisVersionChange, while saveNoTimeVersion uses a different
        // operate type and controller method.
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        hisVersionParamBo.setEntityNumber(hisDyns[0].getDataEntityType().getName());
        hisVersionParamBo.setCancel_notSupported(true);
        hisVersionParamBo.setAtomicTrans(false);
        return hisModelController.hisVersionChange(hisVersionParamBo);
    }

    public static HisResponse<VersionChangeRespData> saveTimeVersion(DynamicObject[] hisDyns, boolean effImmediately,
                                                                     Long eventId) {
        if (hisDyns == null || hisDyns.length == 0) {
            return null;
        }
        // Timing covers building the request and the controller call. The array size and elapsed
        // milliseconds are logged at info level once the call returns.
        long start1 = System.currentTimeMillis();
        HisModelController hisModelController = new HisModelController();
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(effImmediately);
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        hisVersionParamBo.setEntityNumber(hisDyns[0].getDataEntityType().getName());
        hisVersionParamBo.setCancel_notSupported(true);
        hisVersionParamBo.setAtomicTrans(false);
        // Apart from the timing, the only difference from the two-argument overload is that the
        // event id is passed on in the request.
        hisVersionParamBo.setEventId(eventId);

        HisResponse<VersionChangeRespData> res = hisModelController.hisVersionChange(hisVersionParamBo);
        long end1 = System.currentTimeMillis();
        logger.info("HisModelController#hisVersionChange params size is {}, spend time is：{}", hisDyns.length, end1 - start1);
        return res;
    }

    public static HisResponse<VersionChangeRespData> saveNoTimeVersion(DynamicObject[] hisDyns, boolean effImmediately) {
        if (hisDyns == null || hisDyns.length == 0) {
            return null;
        }
        HisModelController hisModelController = new HisModelController();
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(effImmediately);
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);
        hisVersionParamBo.setEntityNumber(hisDyns[0].getDataEntityType().getName());
        hisVersionParamBo.setCancel_notSupported(true);
        hisVersionParamBo.setAtomicTrans(false);
        // The no-time operate type is paired with noLineTimeHisVersionChange rather than
        // hisVersionChange.
        return hisModelController.noLineTimeHisVersionChange(hisVersionParamBo);
    }

    /**
     * 打开历史信息
     * 
     * @param view
     */
    public static void openHisListPage(IFormView view, String formId, Long boId, boolean isLeftTree, String caption) {
        // Builds the parameter and shows it at once. Call getOpenHisListPageParam directly when
        // the parameter needs changes before showing.
        ListShowParameter showParam = getOpenHisListPageParam(view, formId, boId, isLeftTree, caption);
        view.showForm(showParam);
    }

    public static ListShowParameter getOpenHisListPageParam(IFormView view, String formId, Long boId, boolean isLeftTree, String caption) {

        ListShowParameter showParam = new ListShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(view.getPageId());
        showParam.setBillFormId(formId);
        // The left-tree variant opens the org-tree list form; otherwise the standard list form is
        // used.
        if (isLeftTree) {
            showParam.setFormId("hsbp_adminorgtreelist");
        } else {
            showParam.setFormId("bos_list");
        }
        // These markers are what isHisList checks, so pages opened from here are treated as
        // history lists.
        showParam.setCustomParam("option", "showhisversion");
        showParam.setCustomParam("hisinfolist", "hisinfolist");
        showParam.setCustomParam("notOpenDefaultHyperLink", "number");
        // Without a boId the list is not narrowed to one business object, and it shows the
        // non-current versions of every record.
        if (boId != null) {
            showParam.setCustomParam("boid", boId);
            QFilter qFilter1 = new QFilter("boid", "=", boId);
            showParam.getListFilterParameter().getQFilters().add(qFilter1);
        }
        QFilter qFilter2 = new QFilter("iscurrentversion", "=", false);
        showParam.getListFilterParameter().getQFilters().add(qFilter2);
        // A null caption keeps the form's default title.
        if (caption != null) {
            showParam.setCaption(caption);
        }
        return showParam;
    }

    public static boolean checkMutexLock(IFormView formView, String entityId, String pkId) {
        // The lock group is the one for the modify operation, so only edit locks on this entity
        // are checked.
        String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
        DataMutex dataMutex = DataMutex.create();
        try {
            Map<String, String> lockInfo = getMutexLockInfo(entityId, pkId, groupId, dataMutex);
            // A non-empty lock map means someone holds the modify lock. The user is notified and
            // true is returned so the caller can block editing.
            if (null != lockInfo && !lockInfo.isEmpty()) {
                showMutexNotification(lockInfo, formView);
                return true;
            }
            dataMutex.close();
            return false;
        } catch (IOException e) {
            // An IO failure while reading the lock counts as unlocked and returns false.
            return false;
        } finally {
            // Runs on every path, so the mutex is closed whether or not a lock was found or the
            // read failed. Close errors are swallowed so they cannot change the returned value.
            try {
                if (dataMutex != null) {
                    dataMutex.close();
                }
            } catch (IOException e) {
                // ignore close failure
            }

        }
    }

    private static Map<String, String> getMutexLockInfo(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        return dataMutex.getLockInfo(pkId, groupId, entityId);
    }

    private static void showMutexNotification(Map<String, String> lockInfo, IFormView formView) {
        String userId = lockInfo.get("userid");
        String operateKey = lockInfo.get("opkey");
        // A message appears only for a modify lock with a non-empty user id. Otherwise nothing is
        // shown, though checkMutexLock still returns true.
        if (!SWCStringUtils.isEmpty(userId) && SWCStringUtils.equals(operateKey, "modify")) {
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(userId));
            if (null != userInfo) {
                String userName = (String) userInfo.get("name");
                // If the user has a name, it appears in the message; otherwise a generic message
                // is shown.
                if (!SWCStringUtils.isEmpty(userName)) {
                    formView.showTipNotification(ResManager.loadKDString("{0}正在编辑该记录，当前无法进行修改。", "BaseDataHisHelper_0", "swc-hsbp-formplugin", new Object[] { userName }));
                } else {
                    formView.showTipNotification(ResManager.loadKDString("网络互斥检测出有人正在编辑该记录，当前无法进行修改。", "SWCHisBlockBaseDataEdit_1", "swc-hsbp-formplugin", new Object[0]));
                }
            }
        }
    }

    public static Set<Long> getUsableId(String entityNumber, Collection<Long> pkIds) {
        // Keeps only ids whose rows have enable 1 and status C. For example, input {1,2,3} with
        // only row 2 matching yields {2}; ids that are not found are simply absent.
        DynamicObject[] objArr = new SWCDataServiceHelper(entityNumber).query("id,enable,status",
                new QFilter[] { new QFilter("id", "in", pkIds), new QFilter("enable", "=", "1"), new QFilter("status", "=", "C") });

        return Arrays.stream(objArr).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    public static Map<Long, Long> getVersionOfCurrent(String entityNumber, Collection<Long> pkIds) {
        // Maps each id to its sourcevid. If an id came back twice, the merge function keeps the
        // later row.
        DynamicObject[] currObjArr = new SWCDataServiceHelper(entityNumber).query("id,sourcevid", new QFilter[] { new QFilter("id", "in", pkIds) });
        return Arrays.stream(currObjArr)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("sourcevid"), (o1, o2) -> o2));
    }

    public static Map<Long, Long> getCurrentOfVersion(String entityNumber, Collection<Long> vids) {
        // Works the other way from getVersionOfCurrent, mapping each version id to its boid, with
        // the later row winning on duplicates.
        DynamicObject[] currObjArr = new SWCDataServiceHelper(entityNumber).query("id,boid", new QFilter[] { new QFilter("id", "in", vids) });
        return Arrays.stream(currObjArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("boid"), (o1, o2) -> o2));
    }

    // 获取所有版本的生效日期和失效日期
    public static DynamicObject[] getAllVersionByBoId(String entityNumber, Collection<Long> boIds) {
        // Selects rows whose boid is in boIds but whose own id is not. A row whose id equals its
        // boid is therefore left out, and only its version rows with enable 1, status C and
        // datastatus 0, 1 or 2 come back.
        return new SWCDataServiceHelper(entityNumber).query("bsled,bsed,id,boid", new QFilter[] { new QFilter("boid", "in", boIds),
                new QFilter("enable", "=", "1"), new QFilter("status", "=", "C"), new QFilter("id", "not in", boIds),
                new QFilter("datastatus", "in", new String[] { "1", "2", "0" }) });
    }

    public static void removeDefaultHRQFilter(IFormView formView, List<QFilter> qFilters) {
        // 历史列表，不过滤数据状态
        if (!isHisList(formView) || formView.getFormShowParameter().getCustomParam("removeHrDatastatusFilter") == null) {
            return;
        }
        // Removing through the iterator drops filters during the loop without a
        // ConcurrentModificationException.
        Iterator<QFilter> it = qFilters.iterator();
        while (it.hasNext()) {
            QFilter filter = it.next();
            if (filter != null) {
                Object valObj = filter.getValue();
                // 去掉平台默认的数据状态过滤条件
                if ("datastatus".equals(filter.getProperty()) && "in".equals(filter.getCP()) && valObj instanceof Set) {
                    Set valSet = (Set) valObj;
                    // Only the exact four-value set counts as the default filter. {0,1,2,-3} is
                    // removed, while {0,1,2} or a set with a fifth value stays.
                    if (valSet.size() == 4 && valSet.contains("0") && valSet.contains("1") && valSet.contains("2") && valSet.contains("-3")) {
                        it.remove();
                    }
                }
            }
        }
    }
}
