/*
 * Collects and updates verification bills across the forms configured in hpdi_verifybillconfig
 * under the SUMMARY_VERIFY_BILL group. Each query builds a parameter map and takes a handler from
 * VerifyBillHandlerFactory. dispatchAction then sends the call to each configured form that is not
 * excluded, wrapped by accept as appNumber, formId and data. Replies are maps with a Boolean
 * success flag and a data entry; the queries drop unsuccessful ones. The update methods write
 * status fields straight onto a local form, matching rows by relbillid.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cloudcolla.verify.handler.IVerifyBillDataHandler;
import kd.swc.hsbp.business.cloudcolla.verify.handler.factory.VerifyBillHandlerFactory;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.VerifyBillHandlerType;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class VerifyBillDataService {

	/**
	 * Holder class: INSTANCE is built once, when getInstance first touches Load, so the private
	 * constructor runs only here.
	 */
	static class Load {
		private static final VerifyBillDataService INSTANCE = new VerifyBillDataService();
	}

	public static VerifyBillDataService getInstance() {
		return Load.INSTANCE;
	}

	private VerifyBillDataService() {
	}

	/**
	 * 获取参数表里面的数据
	 * 
	 * @return
	 */
	private Map<String, Map<String, String>> getVerifyBillRpcServiceData() {
		// Keyed by formid, so a later config row with the same formid replaces the earlier one;
		// LinkedHashMap keeps the query's row order for dispatching.
		Map<String, Map<String, String>> verifyBillRpcServiceData = new LinkedHashMap<>(16);
		SWCDataServiceHelper orm = new SWCDataServiceHelper("hpdi_verifybillconfig");
		DynamicObject[] configs = orm.queryOriginalArray("formid,cloudnumber,appnumber,verifyapp,servicename",
				new QFilter[] { new QFilter("group", "=", "SUMMARY_VERIFY_BILL") });
		if (configs == null || configs.length == 0) {
			return Collections.emptyMap();
		}
		for (DynamicObject config : configs) {
			String formId = config.getString("formid");
			String cloudNumber = config.getString("cloudnumber");
			String appNumber = config.getString("appnumber");
			String verifyApp = config.getString("verifyapp");
			String serviceName = config.getString("servicename");

			HashMap<String, String> appConfig = new HashMap<>();
			// 当前云
			appConfig.put("cloudNumber", cloudNumber);
			// 当前云的应用
			appConfig.put("appNumber", appNumber);
			// 校验应用
			appConfig.put("verifyApp", verifyApp);
			// 服务名称
			appConfig.put("serviceName", serviceName);
			// 模型标识
			appConfig.put("formId", formId);
			verifyBillRpcServiceData.put(formId, appConfig);
		}
		return verifyBillRpcServiceData;
	}

	/**
	 * 调用业务方的接口
	 *
	 * @param handler
	 * @param param
	 * @return
	 */
	private Map<String, Map<String, Object>> dispatchAction(IVerifyBillDataHandler handler, Map<String, Object> param) {
		Map<String, Map<String, Object>> result = new HashMap<>(16);
		// Callers may pass a Set under excludeFormIds to skip forms; when the key is missing, no
		// form is skipped.
		Set<String> excludeFormIds = (Set<String>) param.getOrDefault("excludeFormIds", Collections.emptySet());

		// 获取数据
		getVerifyBillRpcServiceData().entrySet().stream().forEach(item -> {
			String key = item.getKey();
			Map<String, String> data = item.getValue();
			String formId = data.get("formId");
			// 排除应用
			if (excludeFormIds.contains(formId)) {
				return;
			}

			// 目标云协同平台的应用
			String cloudId = data.get("cloudNumber");
			String appId = data.get("appNumber");
			String verifyApp = data.get("verifyApp");
			String serviceName = data.get("serviceName");

			// 构造参数
			Map<String, Object> tempParam = new HashMap<>(16);
			tempParam.put("formId", formId);
			tempParam.put("verifyApp", verifyApp);
			// putAll runs after formId and verifyApp are set, so a caller key of the same name
			// overrides them; the whole caller map, excludeFormIds included, is forwarded.
			tempParam.putAll(param);

			// 获取到的数据
			Map<String, Object> queryResult = this.accept(handler, verifyApp, formId, tempParam);
			result.put(key, queryResult);
		});
		return result;
	}

	/**
	 * Envelope handed to the handler: appNumber carries the verify app, formId the target model,
	 * and data the per-form parameters built by dispatchAction.
	 */
	public Map<String, Object> accept(IVerifyBillDataHandler handler, String verifyApp, String formId,
			Map<String, Object> data) {

		Map<String, Object> param = new HashMap<>(3);
		param.put("appNumber", verifyApp);
		param.put("formId", formId);
		param.put("data", data);

		// 发送 accept
		return handler.accept(param);
	}

	/**
	 * 根据任务id获取所有的单据
	 *
	 * @param relBillId
	 * @return
	 */
	public Map<String, Map<String, Object>> getAllRelVerifyBillByTaskId(Long relBillId) {
		Map<String, Map<String, Object>> result = new ConcurrentHashMap<>(getVerifyBillRpcServiceData().size());

		Map<String, Object> param = new HashMap<>(16);
		param.put("relBillId", relBillId);

		// 获取所有的关联单据
		Map<String, Map<String, Object>> dispatchAction = this
				.dispatchAction(VerifyBillHandlerFactory.create(VerifyBillHandlerType.QUERY_BY_TASK_ID), param);
		if (CollectionUtils.isEmpty(dispatchAction)) {
			// Returns null rather than an empty map when no form was queried, so callers must
			// check for null.
			return null;
		}
		dispatchAction.forEach((app, data) -> {
			// Forms whose reply is not successful are left out, so the result holds only forms
			// that answered with data.
			if (!(Boolean) data.get("success")) {
				return;
			}
			Map<String, Object> subData = (Map<String, Object>) data.get("data");
			result.put(app, subData);
		});
		return result;
	}

	/**
	 * 根据汇总单id来获取 所有的关联单据
	 *
	 * @param summaryId
	 * @return
	 */
	public Map<String, Object> queryVerifyBillBySummaryId(Long summaryId) {
		// A null or zero id returns a success reply whose data is null, without querying any form.
		if (summaryId == null || summaryId == 0) {
			return success(null);
		}

		Map<String, Object> param = new HashMap<>(16);
		param.put("summaryId", summaryId);
		Map<String, Map<String, Object>> dispatchResult = this.dispatchAction(
				VerifyBillHandlerFactory.create(VerifyBillHandlerType.QUERY_BY_SUMMARY_ID), param);

		List<DynamicObject> billList = new ArrayList<>(dispatchResult.size());
		dispatchResult.forEach((app, data) -> {
			if (CollectionUtils.isEmpty(data)) {
				return;
			}
			if (!(Boolean) data.get("success")) {
				return;
			}
			// Each successful reply's data is cast to a single DynamicObject; three forms with two
			// successful replies give a list of two bills, and if none succeed the list is empty
			// but still reported as success.
			billList.add((DynamicObject) data.get("data"));
		});
		return success(billList);
	}

	private static Map<String, Object> success(Object data) {
		Map<String, Object> result = new HashMap<>(16);
		result.put("success", Boolean.TRUE);
		result.put("data", data);
		return result;
	}

	private static Map<String, Object> success() {
		Map<String, Object> result = new HashMap<>(16);
		result.put("success", Boolean.TRUE);
		return result;
	}

	private static Map<String, Object> error(String msg) {
		Map<String, Object> result = new HashMap<>();
		result.put("success", Boolean.FALSE);
		result.put("data", null);
		result.put("msg", msg);
		return result;
	}

	@Deprecated
	public Map<String, Object> invokeOperateBySummaryIdsD(String auditStatus, String formId, List<Long> ids) {
		if (SWCStringUtils.isEmpty(auditStatus) || SWCStringUtils.isEmpty(formId)
				|| CollectionUtils.isEmpty(ids)) {
			return success(null);
		}

		SWCDataServiceHelper orm = new SWCDataServiceHelper(formId);
		DynamicObject[] bills = orm.query("id,billstatus,auditstatus,relbillid", new QFilter[] {
				new QFilter("relbillid", "in", ids)
		});

		if (bills == null || bills.length == 0) {
			return success();
		}

		for (DynamicObject bill : bills) {
			bill.set("billstatus", auditStatus);
			bill.set("auditstatus", auditStatus);
		}

		// 更新数据
		orm.save(bills);

		// 成功返回
		return success();
	}

	public Map<String, Object> invokeOperateBySummaryIds(DynamicObject[] dataList, String formId) {
		if (dataList == null || dataList.length == 0 || SWCStringUtils.isEmpty(formId)) {
			return success(null);
		}
		// Indexes the source bills by id; Collectors.toMap throws IllegalStateException if two
		// source bills share an id.
		Map<Long, DynamicObject> relBills = Arrays.stream(dataList).collect(
				Collectors.toMap(item -> item.getLong("id"), Function.identity())
		);

		SWCDataServiceHelper orm = new SWCDataServiceHelper(formId);
		DynamicObject[] bills = orm.query("id,billstatus,auditstatus,auditdate,relbillid", new QFilter[] {
				new QFilter("relbillid", "in", relBills.keySet())
		});

		if (bills == null || bills.length == 0) {
			return success();
		}

		for (DynamicObject bill : bills) {
			// Local rows point at source bills through relbillid: a source bill with id 100 and
			// billstatus C gives C, plus its auditstatus and auditdate, to each local row whose
			// relbillid is 100.
			DynamicObject relBill = relBills.get(bill.getLong("relbillid"));
			if (relBill != null) {
				bill.set("billstatus", relBill.getString("billstatus"));
				bill.set("auditstatus", relBill.getString("auditstatus"));
				bill.set("auditdate", relBill.getDate("auditdate"));
			}
		}

		// 更新数据
		orm.save(bills);

		// 成功返回
		return success();
	}

    /**
     * Strips a leading objectNumber plus underscore: abc_name with objectNumber abc gives name,
     * while abcname comes back unchanged, as does any call with a blank argument.
     */
    public String formatFieldNumber(String fieldNumber, String objectNumber){
		if(SWCStringUtils.isEmpty(objectNumber) || SWCStringUtils.isEmpty(fieldNumber)){
			return fieldNumber;
		}
		String result = fieldNumber;
		if(fieldNumber.startsWith(objectNumber + "_")){
			result = fieldNumber.substring(objectNumber.length() + 1);
		}
		return result;
	}
}
