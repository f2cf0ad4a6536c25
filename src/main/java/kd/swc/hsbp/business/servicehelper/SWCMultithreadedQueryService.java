/*
 * Runs one entity query as several page queries on a shared thread pool and joins their rows into
 * one array. Each overload works out its list of pages and submits one MultithreadedQueryTask per
 * page, all holding the same CountDownLatch. It then waits up to ten minutes on that latch and
 * reads each Future in submission order, so rows keep page order. A timeout returns an empty
 * array, a failed page raises KDBizException, and an interrupted wait propagates
 * InterruptedException. getInstance always hands out one shared instance.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.task.MultithreadedQueryTask;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

import org.apache.commons.lang.ArrayUtils;

/**
 * 多线程查询服务
 */

public class SWCMultithreadedQueryService {


    protected static final Log logger = LogFactory.getLog(SWCMultithreadedQueryService.class);

    /**
     * Lazy holder idiom: the instance is built when the holder class is first initialized, which
     * happens on the first call, and class initialization makes that thread-safe.
     */
    public static SWCMultithreadedQueryService getInstance() {
        return SWCMultithreadedQueryService.SWCMultithreadedQueryServiceHolder.service;
    }

    /**
     * For pageIndex 2 and pagesize 300 this submits 3 tasks, for pages 6, 7 and 8 of 100 rows
     * each. For pagesize 250 or 80, one task asks for pageIndex with the full pagesize.
     */
    public DynamicObject[] getData(String entityName, String selectProperties, QFilter[] filters,
                                   String orderBy, int pageIndex, int pagesize) throws InterruptedException {
        // 查询数据结果集
        DynamicObject[] coll = null;
        // 每批查询的条数
        final int batchSize = 100;
        // One batch is used when pagesize is at most 100 or no multiple of 100. Otherwise there
        // are pagesize / 100 batches of 100 each, so pagesize 300 gives 3 batches.
        int num = 1;
        if (pagesize > batchSize && pagesize % batchSize == 0) {
            num = pagesize / batchSize;
        }

        // The count must equal the number of tasks. await returns true only after the latch has
        // been counted down that many times, and that counting is left to the tasks it is handed
        // to.
        final CountDownLatch latch = new CountDownLatch(num);
        List<Future<DynamicObject[]>> futureList = new ArrayList<>(num);

        for (int index = 0; index < num; index++) {

            int currPageIndex;
            int currPageSize;
            if (pagesize > batchSize && pagesize % batchSize == 0) {
                currPageIndex = pageIndex * num + index;
                currPageSize = batchSize;
            } else {
                currPageIndex = pageIndex;
                currPageSize = pagesize;
            }

            final MultithreadedQueryTask task =
                    new MultithreadedQueryTask(entityName, selectProperties, filters, orderBy, currPageIndex, currPageSize, latch);
            Future<DynamicObject[]> future = SWCThreadPoolFactory.getMultithreadedQueryThreadpool().submit(task);
            futureList.add(future);

        }

        try {
            // 最多等待10分钟
            boolean flag = latch.await(10, TimeUnit.MINUTES);
            // 如果超时，直接返回空集合
            if (!flag) {
                return new DynamicObject[0];
            }

            for (Future<DynamicObject[]> future : futureList) {
                if (coll == null) {
                    coll = future.get();
                } else {
                    // ArrayUtils.addAll returns a new array each time, with this page's rows after
                    // those already gathered.
                    coll = (DynamicObject[]) ArrayUtils.addAll(coll, future.get());
                }
            }
        } catch (ExecutionException e) {
            // A failed batch fails the whole query.
            logger.error(e);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }


        return coll;

    }

    /**
     * 多线程分页查询
     *
     * @param entityName
     * @param selectProperties
     * @param filters
     * @param orderBy
     * @param batchSize
     * @return
     * @throws InterruptedException
     */
    public DynamicObject[] getData(String entityName, String selectProperties, QFilter[] filters,
                                   String orderBy, int batchSize) throws InterruptedException {

        // Counts matching rows first, then sets num to total divided by batchSize, rounded up,
        // with a minimum of one. Total 250 with batchSize 100 gives 3 tasks for pages 0, 1 and 2
        // of 100 rows each. Total 0 still submits one task, for page 0.
        final int total = new SWCDataServiceHelper(entityName).count(filters);

        // 查询数据结果集
        DynamicObject[] coll = null;
        int num = 1;
        if (total > batchSize) {
            num = total / batchSize;
            if (total % batchSize > 0) {
                num++;
            }
        }

        final CountDownLatch latch = new CountDownLatch(num);
        List<Future<DynamicObject[]>> futureList = new ArrayList<>(num);

        for (int index = 0; index < num; index++) {

            int currPageIndex = index;
            int currPageSize = batchSize;

            final MultithreadedQueryTask task =
                    new MultithreadedQueryTask(entityName, selectProperties, filters, orderBy, currPageIndex, currPageSize, latch);
            Future<DynamicObject[]> future = SWCThreadPoolFactory.getMultithreadedQueryThreadpool().submit(task);
            futureList.add(future);

        }

        try {
            // 最多等待10分钟
            boolean flag = latch.await(10, TimeUnit.MINUTES);
            // 如果超时，直接返回空集合
            if (!flag) {
                return new DynamicObject[0];
            }

            for (Future<DynamicObject[]> future : futureList) {
                if (coll == null) {
                    coll = future.get();
                } else {
                    coll = (DynamicObject[]) ArrayUtils.addAll(coll, future.get());
                }
            }
        } catch (ExecutionException e) {
            // The ExecutionException is logged and then wrapped, with its message reused as the
            // ErrorCode message; results from other pages are discarded.
            logger.error(e);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }


        return coll;

    }

    /**
     * Referenced only from getInstance, so the instance exists only after that first call.
     */
    private static class SWCMultithreadedQueryServiceHolder {
        private static final SWCMultithreadedQueryService service
                = new SWCMultithreadedQueryService();
    }

}
