/*
 * Callable that loads every matching row of the entity in orderBy order, then cuts out one page by
 * index and size. Because each call loads the full result, several pages queried in parallel each
 * load all rows. The latch is counted down in a finally block, so a thread waiting on it is
 * released whether the load succeeds or throws.
 */
package kd.swc.hsbp.business.task;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 多线程分页查询任务：查询一页数据，结束时（无论成败）对闭锁计数减一
 */
public class MultithreadedQueryTask implements Callable<DynamicObject[]> {

    private final String entityName;

    private final String selectProperties;

    private final QFilter[] filters;

    private final String orderBy;

    private final int pageIndex;

    private final int pageSize;

    private final CountDownLatch latch;

    /**
     * pageIndex counts from 0; page i holds rows i * pageSize to (i + 1) * pageSize - 1 in orderBy
     * order.
     */
    public MultithreadedQueryTask(String entityName, String selectProperties, QFilter[] filters, String orderBy,
            int pageIndex, int pageSize, CountDownLatch latch) {
        this.entityName = entityName;
        this.selectProperties = selectProperties;
        this.filters = filters;
        this.orderBy = orderBy;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.latch = latch;
    }

    @Override
    public DynamicObject[] call() {
        try {
            DynamicObject[] all = BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
            // Clamping both ends keeps copyOfRange in bounds. With 25 rows, pageSize 10 and
            // pageIndex 3, from is min(30, 25) = 25 and to is 25, giving an empty page rather than
            // an exception.
            int from = Math.min(pageIndex * pageSize, all.length);
            int to = Math.min(from + pageSize, all.length);
            return Arrays.copyOfRange(all, from, to);
        } finally {
            // Runs on success and on failure alike; without it, a caller awaiting the latch would
            // block forever after a failed page.
            latch.countDown();
        }
    }
}
