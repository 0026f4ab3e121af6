/*
 * Fallback implementation whose every method only writes a log line: debug level for normal calls
 * and error level for failures. producerFailed also reports the backup topic name configured on
 * MessageQueueManager when one is set. Because nothing is buffered or delivered, topics with no
 * configured class are reduced to log output.
 */
package com.ai.ipu.mq;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;

/**
 * IMessageQueue默认实现类.
 * This is the fallback queue when no class is configured for a topic. It only logs and never
 * delivers anything.
 */
public class DefaultMessageQueue implements IMessageQueue {
    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(DefaultMessageQueue.class);

    @Override
    public void producer(String topic, String message) {
        LOGGER.debug(String.format("Producer Ing。。。topic: %s, message: %s", topic, message));
    }

    /**
     * 消息投递失败处理逻辑，当前默认实现为打印bak-
     * topic，仅可作为临时追溯失败消息的方法，并不影响原有消息发送流程。
     */
    @Override
    public void producerFailed(String topic, String message, Exception e) {
        LOGGER.error(String.format("Producer Failed。。。topic: %s, message: %s, exception: %s", topic, message, e.getMessage()));
        // The backup topic is only printed so a failed message can be traced later; no message is
        // sent to it.
        String bakTopic = MessageQueueManager.getBakTopic();
        if(!StringUtil.isEmpty(bakTopic)){
            LOGGER.error(String.format("bak topic: %s", bakTopic));
        }
    }

    @Override
    public void consumer(String topic) {
        LOGGER.debug(String.format("Consumer Ing。。。topic: %s", topic));
    }

    @Override
    public void consumer(String topic, String message) {
        LOGGER.debug(String.format("Consumer Ing。。。topic: %s, message: %s", topic, message));
    }

    @Override
    public void consumerFailed(String topic, String message, Exception e) {
        LOGGER.error(String.format("Consumer Failed。。。topic: %s, message: %s, exception: %s", topic, message, e.getMessage()));
    }

}
