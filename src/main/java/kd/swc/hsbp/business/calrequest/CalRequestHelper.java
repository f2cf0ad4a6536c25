/*
 * Records payroll calculation requests and reads them back. saveCalRequest creates a request
 * linked to a task and a calculation record. updateCalRequest moves its run status on unless the
 * status is already stopped or finished. The load methods collect queuing or running requests for
 * queue ordering. loadAllRequest walks every account of the environment by switching the thread's
 * request context through loadRequest, then restores the caller's context; the methods share only
 * the static logger.
 */
package kd.swc.hsbp.business.calrequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.coderule.CodeRuleHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CalRequestStatusEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CalRequestVO;

public class CalRequestHelper {

    private static Log logger = LogFactory.getLog(CalRequestHelper.class);

    /**
     * 保存计算请求记录
     * @param calTaskId 计算任务id
     * @param totalCount 计算人员数量
     * @param type 请求类型
     * @param runStatus 运行状态
     * @param calRecordId 计算记录Id
     */
    public static void saveCalRequest(Long calTaskId, int totalCount, String type, String runStatus, Long calRecordId, String batchnum) {
        SWCDataServiceHelper calRequestHelper = new SWCDataServiceHelper("hsas_calrequest");
        DynamicObject calRequest = calRequestHelper.generateEmptyDynamicObject();

        SWCDataServiceHelper taskhelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // The task is read only so that its org can be copied onto the new request.
        DynamicObject task = taskhelper.queryOne("id,org.id", calTaskId);

        calRequest.set("caltask", calTaskId);
        calRequest.set("org", task.getLong("org.id"));
        calRequest.set("type", type);
        calRequest.set("runstatus", runStatus);
        // A blank batch number is replaced by a fresh one from getBatchNum, so requests share a
        // batch only when the caller passes the same number in.
        if (SWCStringUtils.isEmpty(batchnum)) {
            batchnum = getBatchNum();
        }
        calRequest.set("batchnum", batchnum);
        calRequest.set("count", totalCount);
        calRequest.set("creator", RequestContext.get().getCurrUserId());
        calRequest.set("createtime", new Date());
        calRequest.set("modifier", RequestContext.get().getCurrUserId());
        calRequest.set("modifytime", new Date());

        // The code number uses the current context's org id, not the task org set above, and is
        // generated before calrecord is filled in.
        String number = CodeRuleHelper.getNumber(calRequest, String.valueOf(RequestContext.get().getOrgId()));
        calRequest.set("number", number);
        calRequest.set("calrecord", calRecordId);
        calRequestHelper.saveOne(calRequest);
    }

    /**
     * Builds the batch number from the 14-digit yyyyMMddHHmmss timestamp followed by a random 0 to
     * 999 with no zero padding, so its length varies: a draw of 7 gives 15 characters and a draw
     * of 425 gives 17.
     */
    public static String getBatchNum() {
        String preBatchnum = SWCDateTimeUtils.format(new Date(), "yyyyMMddHHmmss");
        SecureRandom secureRandom = new SecureRandom();
        int random = secureRandom.nextInt(1000);
        return preBatchnum + random;
    }

    /**
     * 更新计算请求状态
     * @param calRecordId 计算记录ID
     * @param runStatus 运行状态
     */
    public static void updateCalRequest(Long calRecordId, String runStatus) {
        // The request is found by its calculation record rather than by its own id, so it is found
        // only if saveCalRequest stored that calrecord; when there is no such request, the call
        // returns without doing anything.
        SWCDataServiceHelper calRequestHelper = new SWCDataServiceHelper("hsas_calrequest");
        DynamicObject calRequest = calRequestHelper.queryOne("id,runstatus",
                new QFilter("calrecord", "=", calRecordId).toArray());

        if (calRequest == null) {
            return;
        }
        String oldRunStatus = calRequest.getString("runstatus");
        // 这三种状态下的不需要更新
        if (SWCStringUtils.equals(oldRunStatus,runStatus)
                || SWCStringUtils.equals(oldRunStatus, CalRequestStatusEnum.STOPPED.getCode())
                || SWCStringUtils.equals(oldRunStatus,CalRequestStatusEnum.FINISHED.getCode()) ) {
            return;
        }
        // Any other old status is overwritten, for example queuing to running or running to
        // finished.
        calRequest.set("runstatus", runStatus);
        calRequestHelper.updateOne(calRequest);
    }

    /**
     * 加载当前账套下带顺序计算请求记录
     * @return 计算请求VO
     */
    public static List<CalRequestVO> loadAllRequestWithOrder() {
        // Reads only the account of the current context, unlike loadAllRequest.
        List<CalRequestVO> requestVOS = loadRequestFormDb();
        int index = 1;
        // Sorted oldest first; running requests are skipped when numbering, so for running,
        // queuing, queuing the orders are left unset, then 1 and 2.
        Collections.sort(requestVOS, Comparator.comparing(CalRequestVO::getCreateTime));
        for (CalRequestVO requestVO : requestVOS) {
            if (SWCStringUtils.equals(CalRequestStatusEnum.DOING.getCode(), requestVO.getRunStatus())) {
                continue;
            }
            requestVO.setOrder(index++);
        }
        return requestVOS;
    }

    /**
     * 加载当前站点下的数据库内所有排队或计算中的计算请求记录
     * @return 计算请求记录
     */
    public static List<CalRequestVO> loadAllRequest() {
        // The result holds other accounts' requests first and the current account's last, and it
        // is not sorted here.
        List<CalRequestVO> requestVOs = new ArrayList<>(10);
        // loadRequest switches the thread's context to each account, so the caller's context is
        // copied first. The current account is skipped in the loop and loaded last. The copy is
        // set back, also when a load fails, only when its tenant id is not empty.
        RequestContext ctx = RequestContext.copy(RequestContext.get());

        try {
            List<Account> accountList = AccountUtils.getAllAccountsOfCurrentEnv();
            for (Account account : accountList) {
                if (SWCStringUtils.equals(ctx.getTenantId(),account.getTenantId())
                        && ctx.getAccountId().equals(account.getAccountId())) {
                    continue;
                }
                // A failing account ends the loop because loadRequest rethrows, and the finally
                // block still restores the copied context.
                requestVOs.addAll(loadRequest(account.getTenantId(), account.getAccountId()));
            }
            if (SWCStringUtils.isNotEmpty(ctx.getTenantId())) {
                requestVOs.addAll(loadRequest(ctx.getTenantId(), ctx.getAccountId()));
            }
        } finally {
            if (SWCStringUtils.isNotEmpty(ctx.getTenantId())) {
                RequestContext.set(ctx);
            }
        }
        return requestVOs;
    }

    private static List<CalRequestVO> loadRequest(String tenantId, String accountId) {
        try {
            // Points the thread's context at the given tenant and account so that the following
            // query reads that account's data; it is not switched back here, which is why
            // loadAllRequest copies the context first.
            RequestContextCreator.createForPreheat(tenantId, accountId);
            return loadRequestFormDb();
        } catch (Exception e) {
            logger.error("切换数据中心，获取计算请求报错", e);
            throw e;
        }

    }

    /**
     * Copies only id, creation time and run status into each VO, and leaves order unset.
     */
    private static List<CalRequestVO> loadRequestFormDb() {
        List<CalRequestVO> requestVOs = new ArrayList<>(10);
        SWCDataServiceHelper requestHelper = new SWCDataServiceHelper("hsas_calrequest");
        // 加载处于队列中的和运行中的计算请求
        DynamicObjectCollection requests = requestHelper.queryOriginalCollection("id,createtime,runstatus",
                new QFilter("runstatus","in", Arrays.asList(CalRequestStatusEnum.QUEUING.getCode(),
                        CalRequestStatusEnum.DOING.getCode())) .toArray());
        for (DynamicObject request : requests) {
            CalRequestVO calRequestVO = new CalRequestVO();
            calRequestVO.setFid(request.getLong("id"));
            calRequestVO.setCreateTime(request.getDate("createtime"));
            calRequestVO.setRunStatus(request.getString("runstatus"));
            requestVOs.add(calRequestVO);
        }
        return requestVOs;
    }

    /**
     * Returns the distinct task ids that have a queuing or running request; several requests on
     * one task collapse into one id, and a null query result gives an empty set.
     */
    public static Set<Long> getCalingTask() {
        SWCDataServiceHelper requestHelper = new SWCDataServiceHelper("hsas_calrequest");
        QFilter[] filters = {
          new QFilter("runstatus","in", Arrays.asList(CalRequestStatusEnum.QUEUING.getCode(),
                  CalRequestStatusEnum.DOING.getCode()))
        };
        DynamicObject[] requests = requestHelper.query("id,runstatus,caltask.id,", filters);
        if (requests != null) {
            return Arrays.stream(requests).map(dynamicObject -> dynamicObject.getLong("caltask.id")).collect(Collectors.toSet());
        }
        return new HashSet<>(16);
    }

    /**
     * Builds parameters to open the hsas_calrequest list through the hsas_calrequestlist form in a
     * new main tab; the caller shows it.
     */
    public static ListShowParameter getCalRequestListForm() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("hsas_calrequest");
        listShowParameter.setFormId("hsas_calrequestlist");
        OpenStyle style = new OpenStyle();
        style.setShowType(ShowType.MainNewTabPage);
        listShowParameter.setOpenStyle(style);
        return listShowParameter;
    }

    /**
     * 根据批次号查询计算请求条数
     * @param batchnum 批次号
     * @return 匹配到的计算请求条数
     */
    public static int getCalRequestCountByBatchNum(String batchnum) {
        // Counts requests whose batch number equals the given one, giving zero when none match.
        SWCDataServiceHelper requestHelper = new SWCDataServiceHelper("hsas_calrequest");
        QFilter filter = new QFilter("batchnum", "=", batchnum);
        return requestHelper.count(new QFilter[]{filter});
    }
}
