/*
 * Hands out named, fixed-size thread pools from the platform's ThreadPools, with one pool per kind
 * of salary work. Each getter reads a static field of its own private nested holder class, so a
 * pool is built only when its getter is first called and is then reused for the life of the class
 * loader. Most pools take 5 threads from the CPU-bound constant or 8 from the I/O-bound one, and a
 * few use a literal 2 or 3. All getters return ThreadPool except the formula one, which returns a
 * java.util.concurrent ExecutorService. No state is shared between pools, and the getters can be
 * called in any order.
 */
package kd.swc.hsbp.business.threadpool;

import java.util.concurrent.ExecutorService;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * @Description 薪酬统一的自定义线程池
 */

public class SWCThreadPoolFactory {

    /**
     * CPU密集型
     */
    private static final int NTHREADS_CPUBOUND  = 5;
    /**
     * IO密集型
     */
    private static final int NTHREADS_IOBOUND   = 8;

    /**
     * 通用异步
     */
    private static final String THREADPOOLNAME_SWC_COMMONASYNCTHREADPOOL    = "swc-commonasyncthreadpool";
    /**
     * 通用导入
     */
    private static final String THREADPOOLNAME_SWC_COMMONIMPORTTHREADPOOL   = "swc-commonimportthreadpool";
    /**
     * 通用导出
     */
    private static final String THREADPOOLNAME_SWC_COMMONEXPORTTHREADPOOL   = "swc-commonexportthreadpool";
    /**
     * 多线程DB查询
     */
    private static final String THREADPOOLNAME_SWC_MULTITHREADEDQUERYTHREADPOOL = "swc-multithreadedquerythreadpool";
    /**
     * 异步推送
     */
    private static final String THREADPOOLNAME_SWC_HCDM_ASYNCPUSHTHREADPOOL = "swc-hcdm-asyncpushthreadpool";
    /**
     * 薪资任务单
     */
    private static final String THREADPOOLNAME_SWC_HSAS_PAYROLLTASKOPTHREADPOOL = "swc-hsas-payrolltaskopthreadpool";
    /**
     * 数据集成
     */
    private static final String THREADPOOLNAME_SWC_HSAS_HISDATAINTEGRATETHREADPOOL = "swc-hsas-hisdataintegratethreadpool";



    /**
     * 创建可统计任务的任务接入中心
     */
    private static final String THREADPOOLNAME_SWC_HPDI_TASKCENTERCREATETHREADPOOL = "swc-hpdi-taskcentercreatethreadpool";
    /**
     * 执行可统计任务的任务接入中心
     */
    private static final String THREADPOOLNAME_SWC_HPDI_TASKCENTEREXECUTETHREADPOOL = "swc-hpdi-taskcenterexecutethreadpool";

    /**
     * 按规则业务核算人员查询规则匹配
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALPERSONQUERYTHREADPOOL = "swc-hsas-calpersonquerythreadpool";

    /**
     * 按规则业务核算人员匹配规则匹配
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALPERSONMATCHTHREADPOOL = "swc-hsas-calpersonmatchthreadpool";

    /**
     * 按规则业务核算人员保存规则匹配
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALPERSONSAVETHREADPOOL = "swc-hsas-calpersonsavethreadpool";

    /**
     * 业务核算结果导出
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALRESULTEXPORTTHREADPOOL = "swc-hsas-calresultexportthreadpool";

    /**
     * 业务核算结果导出
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALRESULTEXPORTNEWTHREADPOOL = "swc-hsas-calresultexportnewthreadpool";

    /**
     * 业务核算项目汇总
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALRESULTTOTALTHREADPOOL = "swc-hsas-calresulttotalthreadpool";

    /**
     * 业务数据核算结果导出
     */
    private static final String THREADPOOLNAME_SWC_HSAS_BIZDATAEXPORTTHREADPOOL = "swc-hsas-bizdataexportthreadpool";
    /**
     * 业务数据核算记录查询
     */
    private static final String THREADPOOLNAME_SWC_HSAS_BIZDATARECORDQUERYTHREADPOOL = "swc-hsas-bizdatarecordquerythreadpool";

    /**
     * 考勤集成
     */
    private static final String THREADPOOLNAME_SWC_HSAS_ATTINTEGRATETHREADPOOL = "swc-hsas-attintegratethreadpool";


    /**
     * 核算后异步作业
     */
    private static final String THREADPOOLNAME_SWC_HSAS_AFTERCALASYNCTHREADPOOL = "swc-hsas-aftercalasyncthreadpool";

    /**
     * 公式 核算
     */
    private static final String THREADPOOLNAME_SWC_HSAS_FORMULACALTHREADPOOL = "swc-hsas-formulaCalthreadpool";

    /**
     * 核算结果清除
     */
    private static final String THREADPOOLNAME_SWC_HSAS_CALCANCELTHREADPOOL = "swc-hsas-calcancelthreadpool";


    /**
     * 生成算薪记录
     */
    private static final String THREADPOOLNAME_SWC_HSAS_SERVERLESSCREATETHREADPOOL = "swc-hsas-serverlesscreatethreadpool";

    /**
     * 成本设置核算
     */
    private static final String THREADPOOLNAME_SWC_PCS_COSTSETUPCALTHREADPOOL = "swc-pcs-costsetupcalthreadpool";

    /**
     * 成本设置保存
     */
    private static final String THREADPOOLNAME_SWC_PCS_COSTSETUPSAVETHREADPOOL = "swc-pcs-costsetupsavethreadpool";

    /**
     * 成本设置查询
     */
    private static final String THREADPOOLNAME_SWC_PCS_COSTSETUPQUERYTHREADPOOL = "swc-pcs-costsetupquerythreadpool";

    /**
     * 薪酬发放设置更新
     */
    private static final String THREADPOOLNAME_SWC_HSAS_PAYSETTINGUPDATETHREADPOOL = "swc-hsas-paysettingupdatethreadpool";

    /**
     * 发放明细生成
     */
    private static final String THREADPOOLNAME_SWC_HSAS_PAYDETAILCREATETHREADPOOL = "swc-hsas-paydetailcreatethreadpool";

    /**
     * 工资条操作
     */
    private static final String THREADPOOLNAME_SWC_HSAS_SALARYSLIPOPTHREADPOOL = "swc-hsas-salaryslipopthreadpool";


    /**
     * 业务数据传输
     */
    private static final String THREADPOOLNAME_SWC_HPDI_BIZDATATRANSFERTHREADPOOL = "swc-hpdi-bizdatatransferthreadpool";


    /**
     * 业务数据同步
     */
    private static final String THREADPOOLNAME_SWC_HPDI_BIZDATASYNCTHREADPOOL = "swc-hpdi-bizdatasyncthreadpool";
    /**
     * 人员同步
     */
    private static final String THREADPOOLNAME_SWC_HSAS_PERSONSYNCTHREADPOOL = "swc-hsas-personsyncthreadpool";


    /**
     * 员工银行卡匹配
     */
    private static final String THREADPOOLNAME_SWC_HSAS_BANKCARDMATCHTHREADPOOL = "swc-hsas-bankcardmatchthreadpool";

    /*
     * 通用准备线程池
     */
    private static final String THREADPOOLNAME_SWC_COMMONPREPARETHREADPOOL = "swc-commonpreparethreadpool";

    /*
     * 通用处理数据线程池
     */
    private static final String THREADPOOLNAME_SWC_COMMONHANDDATATHREADPOOL = "swc-commonhanddatathreadpool";

    /*
     * 导入准备线程池
     */
    private static final String THREADPOOLNAME_SWC_IMPORTPREPARETHREADPOOL = "swc-importpreparethreadpool";

    /*
     * 导入处理数据线程池
     */
    private static final String THREADPOOLNAME_SWC_IMPORTHANDDATATHREADPOOL = "swc-importhanddatathreadpool";

    /*
     * 导出准备线程池
     */
    private static final String THREADPOOLNAME_SWC_EXPORTPREPARETHREADPOOL = "swc-exportpreparethreadpool";

    /*
     * 导出处理数据线程池
     */
    private static final String THREADPOOLNAME_SWC_EXPORTHANDDATATHREADPOOL = "swc-exporthanddatathreadpool";

    /*
     * 成本明细核算线程池
     */
    private static final String THREADPOOLNAME_SWC_PCS_COSTDETAILCALTHREADPOOL = "swc-pcs-costdetailcalthreadpool";

    /*
     * 薪资档案导入线程池
     */
    private static final String THREADPOOLNAME_SWC_HSAS_SALARYFILEIMPORTTHREADPOOL = "swc-hsas-salaryfileimportthreadpool";


    /**
     * Shows the four ways to hand work to a pool, using the common async pool. Running it calls
     * getCommonAsyncThreadpool for the first time, and that call creates the 5-thread pool.
     */
    public static void main(String[] args) {
        ThreadPool threadPool = SWCThreadPoolFactory.getCommonAsyncThreadpool();
        // A lambda that returns null is a Callable, so this picks the submit overload that
        // produces a result. The block-bodied lambda on the next line is a Runnable, so it goes to
        // execute.
        threadPool.submit(() -> null);
        threadPool.execute(() -> {/*线程业务执行过程*/});
        // The two-argument overloads are called with null as the second argument. The tasks have
        // the same shapes as in the one-argument calls above.
        threadPool.submit(() -> null, null);
        threadPool.execute(() -> {/*线程业务执行过程*/}, null);
    }

    /**
     * Returns the same instance on every call. The first call loads CommonAsyncThreadpoolHolder,
     * whose static initializer builds the pool with 5 threads.
     */
    public static ThreadPool getCommonAsyncThreadpool(){
        return CommonAsyncThreadpoolHolder.THREADPOOL;
    }
    /**
     * The JVM initializes this holder only once, on first access. Concurrent first callers
     * therefore all get one pool, and no threads exist until a caller asks for them.
     */
    private static class CommonAsyncThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_COMMONASYNCTHREADPOOL, NTHREADS_CPUBOUND);

    }
    /**
     * Import work gets the 8-thread I/O-bound size, not the 5 used by most pools here.
     */
    public static ThreadPool getCommonImportThreadpool(){
        return CommonImportThreadpoolHolder.THREADPOOL;
    }
    private static class CommonImportThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_COMMONIMPORTTHREADPOOL, NTHREADS_IOBOUND);
    }

    /**
     * Common export uses the 5-thread size, unlike common import, which uses 8.
     */
    public static ThreadPool getCommonExportThreadpool(){
        return CommonExportThreadpoolHolder.THREADPOOL;
    }
    private static class CommonExportThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_COMMONEXPORTTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * Multithreaded DB queries use the 8-thread I/O-bound size, so up to eight queries can run at
     * the same time.
     */
    public static ThreadPool getMultithreadedQueryThreadpool(){
        return MultithreadedQueryThreadpoolHolder.THREADPOOL;
    }
    private static class MultithreadedQueryThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_MULTITHREADEDQUERYTHREADPOOL, NTHREADS_IOBOUND);

    }

    /**
     * Async push has its own 5-thread pool, so its tasks never take threads from the common async
     * pool.
     */
    public static ThreadPool getAsyncPushThreadpool(){
        return AsyncPushThreadpoolHolder.THREADPOOL;
    }
    private static class AsyncPushThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HCDM_ASYNCPUSHTHREADPOOL, NTHREADS_CPUBOUND);

    }
    /**
     * Payroll task operations run on a dedicated 5-thread pool, built on the first call.
     */
    public static ThreadPool getPayrolltaskOpThreadpool(){
        return PayrolltaskOpThreadpoolHolder.THREADPOOL;
    }
    private static class PayrolltaskOpThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_PAYROLLTASKOPTHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Historical-data integration is capped at a literal 3 threads rather than a shared constant.
     * Changing NTHREADS_CPUBOUND or NTHREADS_IOBOUND leaves this pool unchanged.
     */
    public static ThreadPool getHisdataIntegrateThreadpool(){
        return HisdataIntegrateThreadpoolHolder.THREADPOOL;
    }
    private static class HisdataIntegrateThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_HISDATAINTEGRATETHREADPOOL, 3);
    }

    /**
     * Task creation and task execution have separate 5-thread pools. A backlog of long executions
     * does not hold the threads that creation needs.
     */
    public static ThreadPool getTaskCenterCreateThreadPool(){
        return TaskCenterCreateThreadPoolHolder.THREADPOOL;
    }
    private static class TaskCenterCreateThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HPDI_TASKCENTERCREATETHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * This is the execution side of the task center, and it is sized independently of the creation
     * pool above.
     */
    public static ThreadPool getTaskCenterExecuteThreadPool(){
        return TaskCenterExecuteThreadPoolHolder.THREADPOOL;
    }
    private static class TaskCenterExecuteThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HPDI_TASKCENTEREXECUTETHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * The query, match and save stages of rule-based person selection each have their own pool. If
     * a task in one stage waits on a task in another, the two do not compete for the same threads.
     */
    public static ThreadPool getCalpersonQueryThreadPool(){
        return CalpersonQueryThreadPoolHolder.THREADPOOL;
    }
    private static class CalpersonQueryThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALPERSONQUERYTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * The match stage has 5 threads, separate from the query and save stages.
     */
    public static ThreadPool getCalpersonMatchThreadPool(){
        return CalpersonMatchThreadPoolHolder.THREADPOOL;
    }
    private static class CalpersonMatchThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALPERSONMATCHTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * The save stage has 5 threads. It is created on its first use, even if the query and match
     * pools already exist.
     */
    public static ThreadPool getCalpersonSaveThreadPool(){
        return CalpersonSaveThreadPoolHolder.THREADPOOL;
    }
    private static class CalpersonSaveThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALPERSONSAVETHREADPOOL, NTHREADS_CPUBOUND);
    }



    /**
     * Calculation-result export has two pools. This one has 5 threads, and the one returned by
     * getCalresultExportNewThreadpool has 3.
     */
    public static ThreadPool getCalresultExportThreadpool(){
        return CalresultExportThreadpoolHolder.THREADPOOL;
    }

    private static class CalresultExportThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALRESULTEXPORTTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * The second export pool is limited to a literal 3 threads, so at most three of its tasks run
     * at once.
     */
    public static ThreadPool getCalresultExportNewThreadpool(){
        return CalresultExportNewThreadpoolHolder.THREADPOOL;
    }

    private static class CalresultExportNewThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALRESULTEXPORTNEWTHREADPOOL, 3);
    }


    /**
     * Item totals for calculation results run on their own 5-thread pool.
     */
    public static ThreadPool getCalresultTotalThreadpool(){
        return CalresultTotalThreadpoolHolder.THREADPOOL;
    }

    private static class CalresultTotalThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALRESULTTOTALTHREADPOOL, NTHREADS_CPUBOUND);
    }



    /**
     * Business-data result export uses the 5-thread size.
     */
    public static ThreadPool getBizdataExportThreadpool(){
        return BizdataExportThreadpoolHolder.THREADPOOL;
    }

    private static class BizdataExportThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_BIZDATAEXPORTTHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Business-data record queries get a literal 2 threads, so at most two of them run in
     * parallel.
     */
    public static ThreadPool getBizdataRecordQueryThreadpool(){
        return BizdataRecordQueryThreadpoolHolder.THREADPOOL;
    }

    private static class BizdataRecordQueryThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_BIZDATARECORDQUERYTHREADPOOL, 2);
    }

    /**
     * Attendance integration runs on its own 5-thread pool.
     */
    public static ThreadPool getAttIntegrateThreadPool(){
        return AttIntegrateThreadPoolHolder.THREADPOOL;
    }
    private static class AttIntegrateThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_ATTINTEGRATETHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Post-calculation async jobs are kept apart from the calculation pools.
     */
    public static ThreadPool getAftercalAsyncThreadpool(){
        return AftercalAsyncThreadpoolHolder.THREADPOOL;
    }
    private static class AftercalAsyncThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_AFTERCALASYNCTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * Unlike every other getter here, this returns a standard ExecutorService built by
     * ThreadPools.newExecutorService, sized with the value 5. Callers use the java.util.concurrent
     * API (Futures, invokeAll, shutdown) rather than the platform ThreadPool type.
     */
    public static ExecutorService getFormulaCalThreadpool(){
        return FormulaCalThreadpoolHolder.THREADPOOL;
    }
    private static class FormulaCalThreadpoolHolder {
        private static final ExecutorService THREADPOOL = ThreadPools.newExecutorService(THREADPOOLNAME_SWC_HSAS_FORMULACALTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * Clearing calculation results runs on a dedicated 5-thread pool.
     */
    public static ThreadPool getCalCancelThreadpool(){
        return CalCancelThreadpoolHolder.THREADPOOL;
    }
    private static class CalCancelThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_CALCANCELTHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * Creating salary-calculation records runs on its own 5-thread pool.
     */
    public static ThreadPool getServerlessCreateThreadpool(){
        return ServerlessCreateThreadpoolHolder.THREADPOOL;
    }
    private static class ServerlessCreateThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_SERVERLESSCREATETHREADPOOL, NTHREADS_CPUBOUND);
    }


    /**
     * Cost-setup calculation and cost-setup save are each limited to a literal 2 threads.
     */
    public static ThreadPool getCostsetupCalThreadpool(){
        return CostsetupCalThreadpoolHolder.THREADPOOL;
    }
    private static class CostsetupCalThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_PCS_COSTSETUPCALTHREADPOOL, 2);
    }


    /**
     * Cost-setup save runs with 2 threads, the same as the calculation pool above.
     */
    public static ThreadPool getCostsetupSaveThreadpool(){
        return CostsetupSaveThreadpoolHolder.THREADPOOL;
    }
    private static class CostsetupSaveThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_PCS_COSTSETUPSAVETHREADPOOL, 2);
    }

    /**
     * Cost-setup queries use the 8-thread I/O-bound size, which is four times the 2 threads of the
     * calculation and save pools.
     */
    public static ThreadPool getCostsetupQueryThreadpool(){
        return CostsetupQueryThreadpoolHolder.THREADPOOL;
    }
    private static class CostsetupQueryThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_PCS_COSTSETUPQUERYTHREADPOOL, NTHREADS_IOBOUND);
    }

    /**
     * Pay-setting updates run on a dedicated 5-thread pool.
     */
    public static ThreadPool getPaysettingUpdateThreadpool(){
        return PaysettingUpdateThreadpoolHolder.THREADPOOL;
    }
    private static class PaysettingUpdateThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_PAYSETTINGUPDATETHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Pay-detail generation uses the 5-thread size.
     */
    public static ThreadPool getPaydetailCreateThreadpool(){
        return PaydetailCreateThreadpoolHolder.THREADPOOL;
    }
    private static class PaydetailCreateThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_PAYDETAILCREATETHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Salary-slip operations get their own 5-thread pool.
     */
    public static ThreadPool getSalarySlipOpThreadpool(){
        return SalarySlipOpThreadpoolHolder.THREADPOOL;
    }
    private static class SalarySlipOpThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_SALARYSLIPOPTHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Business-data transfer and business-data sync have separate 5-thread pools.
     */
    public static ThreadPool getBizdataTransferThreadpool(){
        return BizdataTransferThreadpoolHolder.THREADPOOL;
    }
    private static class BizdataTransferThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HPDI_BIZDATATRANSFERTHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * The sync pool is created independently of the transfer pool, on its own first call.
     */
    public static ThreadPool getBizdataSyncThreadpool(){
        return BizdataSyncThreadpoolHolder.THREADPOOL;
    }
    private static class BizdataSyncThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HPDI_BIZDATASYNCTHREADPOOL, NTHREADS_CPUBOUND);
    }

    /**
     * Person sync runs on a dedicated 5-thread pool.
     */
    public static ThreadPool getPersonSyncThreadpool(){
        return PersonSyncThreadpoolHolder.THREADPOOL;
    }
    private static class PersonSyncThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_PERSONSYNCTHREADPOOL, NTHREADS_CPUBOUND);
    }
    /**
     * Employee bank-card matching uses the 5-thread size.
     */
    public static ThreadPool getBankcardMatchThreadPool(){
        return BankcardMatchThreadPoolHolder.THREADPOOL;
    }
    private static class BankcardMatchThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_BANKCARDMATCHTHREADPOOL, NTHREADS_CPUBOUND);
    }
    /**
     * The common work is split into a prepare pool and a handle-data pool, each with 5 threads.
     * Prepare tasks and data-handling tasks therefore do not wait on each other's threads.
     */
    public static ThreadPool getCommonPrepareThreadPool(){
        return CommonPrepareThreadPoolHolder.THREADPOOL;
    }
    private static class CommonPrepareThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_COMMONPREPARETHREADPOOL, NTHREADS_CPUBOUND);
    }
    /**
     * This is the handle-data half of the common prepare/handle pair.
     */
    public static ThreadPool getCommonHanddataThreadPool(){
        return CommonHanddataThreadPoolHolder.THREADPOOL;
    }
    private static class CommonHanddataThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_COMMONHANDDATATHREADPOOL, NTHREADS_CPUBOUND);
    }



    /**
     * Here the holder is declared before its getter. Declaration order does not change when it is
     * initialized, which is still the first call to getImportPrepareThreadPool.
     */
    private static class ImportPrepareThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_IMPORTPREPARETHREADPOOL, NTHREADS_CPUBOUND);
    }

    public static ThreadPool getImportPrepareThreadPool() {
        return ImportPrepareThreadPoolHolder.THREADPOOL;
    }


    /**
     * Import data handling has 5 threads, separate from import preparation.
     */
    private static class ImportHanddataThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_IMPORTHANDDATATHREADPOOL, NTHREADS_CPUBOUND);
    }

    public static ThreadPool getImportHanddataThreadPool() {
        return ImportHanddataThreadPoolHolder.THREADPOOL;
    }

    /**
     * Export preparation and export data handling form a second prepare/handle pair, with 5
     * threads each.
     */
    private static class ExportPrepareThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_EXPORTPREPARETHREADPOOL, NTHREADS_CPUBOUND);
    }

    public static ThreadPool getExportPrepareThreadPool() {
        return ExportPrepareThreadPoolHolder.THREADPOOL;
    }

    /**
     * Export data handling is created on the first call to getExportHanddataThreadPool.
     */
    private static class ExportHanddataThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_EXPORTHANDDATATHREADPOOL, NTHREADS_CPUBOUND);
    }

    public static ThreadPool getExportHanddataThreadPool() {
        return ExportHanddataThreadPoolHolder.THREADPOOL;
    }

    /**
     * Cost-detail calculation is limited to a literal 2 threads, like the cost-setup calculation
     * and save pools.
     */
    private static class CostdetailCalThreadpoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_PCS_COSTDETAILCALTHREADPOOL, 2);
    }

    public static ThreadPool getCostdetailCalThreadpool() {
        return CostdetailCalThreadpoolHolder.THREADPOOL;
    }

    /**
     * Salary-file import uses 5 threads, not the 8 given to the common import pool.
     */
    public static ThreadPool getSalaryfileImportThreadPool(){
        return SalaryfileImportThreadPoolHolder.THREADPOOL;
    }
    private static class SalaryfileImportThreadPoolHolder {
        private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool(THREADPOOLNAME_SWC_HSAS_SALARYFILEIMPORTTHREADPOOL, NTHREADS_CPUBOUND);
    }
}
