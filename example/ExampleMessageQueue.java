/*
 * Keeps messages in memory in one concurrent queue per topic, created on the first produce for
 * that topic. consumer(mqName) drains that topic's queue and passes each message to the inherited
 * consumer(topic, message).
 */
import com.ai.ipu.mq.AbstractMessageQueue;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 示例消息队列: 消息存放在内存中, 每个topic一个队列.
 */
public class ExampleMessageQueue extends AbstractMessageQueue {
    private final Map<String, Queue<String>> queues = new ConcurrentHashMap<>();

    @Override
    protected void producer0(String topic, String message) {
        queues.computeIfAbsent(topic, t -> new ConcurrentLinkedQueue<>()).add(message);
    }

    @Override
    public void consumer(String mqName) {
        // An unknown topic gets a throwaway empty list, so the loop ends at once and no queue is
        // registered for it.
        Queue<String> queue = queues.getOrDefault(mqName, new LinkedList<>());
        // poll returns null once the queue is empty, which ends the loop; messages added while
        // draining are drained too.
        for (String message = queue.poll(); message != null; message = queue.poll()) {
            consumer(mqName, message);
        }
    }

    @Override
    protected void consumer0(String topic, String message) {
        System.out.println("consumed " + topic + ": " + message);
    }
}
