/*
 * Names the entities used by schedule plan configuration, the parameter keys that trigger and feed
 * a real-time job run, the key for the configured entity code, and fixed ids for pre-data plan
 * records.
 */
package kd.swc.hsbp.business.schedule;

public interface SwcBizSchConfigConstants {
	
    String HSBS_SCHPLANCFG = "hsbs_schplancfg";
    String HSBS_SCHUSEOBJ = "hsbs_schuseobj";
    String SCH_SCHEDULE = "sch_schedule";
    String SCH_JOB = "sch_job";	
	
	/**
	 * SwcBizAbstractTask implements this interface and redeclares these two keys and
	 * HSBS_SCHPLANCFG with the same values.
	 */
	public static final String IS_SWC_JOB_REALTIME = "IS_SWC_JOB_REALTIME";
	public static final String SWC_BIZ_OBJ_ID = "swcBizObjId";	

	/**
	 * 定时器使用配置的实体 编码
	 */
	static final String USE_ENTITY_CODE = "useEntityCode";
	
	/**
	 * 前置数据方案 - 核算请求计划模板
	 */
	public static final Long PRE_DATA_CAL_TASK_TPL = 1894144939038621696L;	
	/**
	 * 前置数据方案 - 前置任务执行安排
	 */
	public static final Long PRE_DATA_TASK_ARRANGE = 1894149647304245248L;	
	/**
	 * 前置数据方案 - 前置任务执行规则
	 */
	public static final Long PRE_DATA_TASK_RULE = 1935722626152440832L;	
	

}
