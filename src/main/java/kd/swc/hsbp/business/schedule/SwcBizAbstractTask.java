/*
 * Runs a scheduled job over business records. In real-time mode, selected by the String "true"
 * under IS_SWC_JOB_REALTIME in the parameter map, executeBiz runs once on the id passed in the
 * map. Otherwise the task's schedule id locates a schedule plan config row, whose applicable
 * entity and field key select the business records. Subclasses may supply their own filter through
 * buildBizQFilter. Each record id goes to executeBiz in turn; failures are logged and collected,
 * and the run fails only when every record found has failed.
 */
package kd.swc.hsbp.business.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public abstract class SwcBizAbstractTask extends AbstractTask implements SwcBizSchConfigConstants {

	private static Log logger = LogFactory.getLog(SwcBizAbstractTask.class);
	private static final String HSBS_SCHPLANCFG = "hsbs_schplancfg";
	
	public static final String IS_SWC_JOB_REALTIME = "IS_SWC_JOB_REALTIME";
	public static final String SWC_BIZ_OBJ_ID = "swcBizObjId";	

	/**
	 * Entity code of the config's applicable object; in a scheduled run it is set before
	 * buildBizQFilter and executeBiz are called, so subclasses can read it there, while the
	 * real-time path leaves it unset.
	 */
	private String useEntityCode;


	
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException {
		long startTime = System.currentTimeMillis();
		logger.info("SwcBizAbstractTask execute start...");
		// equals compares against a String, so a Boolean true under this key does not select
		// real-time mode; this path skips the schedule and config lookups entirely.
		if (paramMap != null && !paramMap.isEmpty() && "true".equals(paramMap.get(IS_SWC_JOB_REALTIME))) {
			this.executeBiz(requestContext, paramMap,  paramMap.get(SWC_BIZ_OBJ_ID));
			logger.info("SwcBizAbstractTask execute end...cost time = {} ms",
					(System.currentTimeMillis() - startTime));
			return;
		}
		// Scheduled path: the inherited taskId of the running task leads to its schedule id, which
		// must be present to find the config.
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
		String scheduleId = taskInfo.getScheduleId();
		if (StringUtils.isEmpty(scheduleId)) {
			logger.info("scheduleId is empty, task run over.");
			throw new KDException(new ErrorCode("SCHEDULE_ID_EMPTY", "scheduleId is empty."), new Object[0]);
		}
		SWCDataServiceHelper schCfgHelper = new SWCDataServiceHelper(HSBS_SCHPLANCFG);
		QFilter qfilter = new QFilter("schedule", "=", scheduleId);
		DynamicObject schCfgDyn = schCfgHelper.queryOriginalOne("id,useobj.entity, useobj.fieldkey",
				qfilter.toArray());
		if (null == schCfgDyn) {
			logger.info("schCfgDyn is empty, task run over.");
			throw new KDException(new ErrorCode("SCHEDULE_CONFIG_EMPTY", "scheduleId config is empty."),
					new Object[0]);
		}
		long schCfgId = schCfgDyn.getLong("id");
		String applicableObj = schCfgDyn.getString("useobj.entity");
		this.setUseEntityCode(applicableObj);
		String fieldKey = schCfgDyn.getString("useobj.fieldkey");
		SWCDataServiceHelper bizHelper = new SWCDataServiceHelper(applicableObj);
		// A null from the subclass means the default filter: business rows whose fieldKey column
		// equals the config id.
		QFilter qFilter = this.buildBizQFilter(requestContext, paramMap, schCfgId);
		if (null == qFilter) {
			qFilter = new QFilter(fieldKey, "=", schCfgId);
		}

		DynamicObjectCollection bizDynColl = bizHelper.queryOriginalCollection("id", qFilter.toArray());
		List<Object> allBizIds = new ArrayList<Object>(10);
		List<Object> errorBizIds = new ArrayList<Object>(10);
		// Each record has its own try/catch, so one failing record does not stop the rest from
		// being processed.
		for (DynamicObject dynamicObject : bizDynColl) {
			Object bizId = dynamicObject.get("id");
			try {
				allBizIds.add(bizId);
				this.executeBiz(requestContext, paramMap, bizId);
			} catch (Exception exc) {
				errorBizIds.add(bizId);
				logger.error("SwcBizAbstractTask executed error: ", exc);
			}
		}

		logger.info(
				"SwcBizAbstractTask allBizIds.size() = {}, allBizIds = {}, errorBizIds.size() = {}, errorBizIds = {}.",
				allBizIds.size(), SerializationUtils.toJsonString(allBizIds), errorBizIds.size(),
				SerializationUtils.toJsonString(errorBizIds));

		if (errorBizIds.size() == 0) {
			logger.info("SwcBizAbstractTask allBizIds execute success!");
		}
		logger.info("SwcBizAbstractTask execute end...cost time = {} ms",
				(System.currentTimeMillis() - startTime));
		// Throws only if records were found and all of them failed; an empty result or a partial
		// failure ends normally. Example: 3 ids with 3 errors throws, 3 ids with 2 errors returns.
		if (allBizIds.size() > 0 && allBizIds.size() == errorBizIds.size()) {
			throw new RuntimeException("allBizIds executeBiz error.");
		}
	}
	
	/**
	 * Returns the filter that selects business records for the config with id schCfgId, or null to
	 * use the default fieldKey filter.
	 */
	protected abstract QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> params, long schCfgId);	

	/**
	 * Processes one business record; exceptions are caught per record in a scheduled run but
	 * propagate to the caller in real-time mode.
	 */
	protected abstract void executeBiz(RequestContext requestContext, Map<String, Object> params, Object bizId);

	public String getUseEntityCode() {
		return useEntityCode;
	}

	public void setUseEntityCode(String useEntityCode) {
		this.useEntityCode = useEntityCode;
	}
	


}
