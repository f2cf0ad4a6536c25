// Stand-in for the platform's message-queue factory: publishers deliver to in-memory queues (per region and queue name)
// that a consumer can read.
package kd.bos.mq;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, Queue<Object>> queues = new ConcurrentHashMap<>();

    private MQFactory() {
    }

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queueName) {
        final Queue<Object> queue = getQueue(region, queueName);
        return new MessagePublisher() {
            private volatile boolean closed;

            @Override
            public void publish(Object message) {
                if (closed) {
                    throw new IllegalStateException("Publisher of " + region + "/" + queueName + " is closed");
                }
                queue.add(message);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    /** The queue of a region and queue name; consumers read (poll) the published messages from it. */
    public Queue<Object> getQueue(String region, String queueName) {
        return queues.computeIfAbsent(region + "/" + queueName, k -> new ConcurrentLinkedQueue<>());
    }
}
