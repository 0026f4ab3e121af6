/*
 * Resolves a topic to an IMessageQueue and dispatches to it. The part of the topic before the
 * first dash selects an entry in MessageQueueActionConfig. A configured class is instantiated once
 * and cached by class name. Topics with no class use the default queue, which can be replaced. The
 * class also holds the backup buffers filled by AbstractMessageQueue and the backup topic name
 * read by DefaultMessageQueue.
 */
package com.ai.ipu.mq;

import com.ai.ipu.basic.instance.InstanceManager;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息处理管理类.
 *
 */
public class MessageQueueManager {
	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(MessageQueueManager.class);

	private static final String SPLIT_DASH = "-";

	/**
	 * Keyed by class name, so several topics mapped to the same class share one instance.
	 */
	private static final Map<String, IMessageQueue> INSTANCES = new ConcurrentHashMap<String, IMessageQueue>();

	private static IMessageQueue defaultMessageQueue = null;

    /** 备份消息处理topic */
    private static String bakTopic;

	/** 待记录数据 */
	static List<String> recordList = new ArrayList<>();

	/** 记录异常数据 */
	static List<String> recordErrorList = new ArrayList<>();

	private MessageQueueManager() {
	    throw new RuntimeException("MessageDealManager无法被实例化");
    }
	
	/**
	 * 根据类全路径创建消息处理实例单例.
	 *
	 * @param className
	 *            类全路径路径
	 * @return IMessageQueue
	 */
	private static IMessageQueue createMessageDeal(String className) throws Exception {
		// Double-checked: a lock-free lookup first, then a recheck under the lock so only one
		// instance per class name is created. The final read returns the stored instance even to a
		// caller that lost the race.
		IMessageQueue messageDeal = INSTANCES.get(className);
		if (messageDeal == null) {
			synchronized (INSTANCES) {
				if (INSTANCES.get(className) == null) {
					// An unknown class name throws here; producer then only logs, because no queue
					// was resolved to notify.
					Class<?> clazz = Class.forName(className);
					messageDeal = (IMessageQueue) InstanceManager.createBean(clazz);
					INSTANCES.put(className, messageDeal);
				}
			}
		}
		return INSTANCES.get(className);
	}

	/**
	 * 获取默认消息处理类.
	 *
	 * @return IMessageQueue
	 */
	private static IMessageQueue getDefaultMessageQueue() {
		// Lazily created; after setDefaultMessageQueue(null) the next call creates a fresh
		// DefaultMessageQueue.
		if (defaultMessageQueue == null) {
			defaultMessageQueue = new DefaultMessageQueue();
		}
		return defaultMessageQueue;
	}
	
	/**
	 * 设置默认消息处理类.
	 * @param defaultMessageDeal 消息处理类
	 */
	public static void setDefaultMessageQueue(IMessageQueue defaultMessageDeal) {
		MessageQueueManager.defaultMessageQueue = defaultMessageDeal;
	}

	/**
	 * 指定topic和message发送消息.
	 * @param topic 消息topic
	 * @param message 消息内容
	 */
	public static void producer(String topic, String message){
		IMessageQueue messageQueue = null;
		try {
			messageQueue = getMessageQueue(topic);
			if (messageQueue != null) {
				messageQueue.producer(topic, message);
			}
        } catch (Exception e) {
			LOGGER.error("消息处理异常。", e);
            // The failure hook runs only when lookup succeeded. Failures during lookup, such as a
            // bad class name, are only logged.
            if (null != messageQueue) {
                messageQueue.producerFailed(topic, message, e);
            }
        }
    }

	/**
	 * 消费消息.
	 * @param mqName 队列名
	 */
	public static void consumer(String mqName){
        try {
            IMessageQueue messageQueue = getMessageQueue(mqName);
            if (messageQueue != null) {
                messageQueue.consumer(mqName);
            }
        } catch (Exception e) {
            LOGGER.error("消费异常。", e);
        }
    }

    private static IMessageQueue getMessageQueue(String topic) throws Exception {
        String className;
        // Only the prefix before the first dash is looked up: "order-create" and "order-a-b" both
        // use "order". A topic without a dash, or a null topic, is passed through unchanged.
        if (topic != null && topic.contains(SPLIT_DASH)) {
            className = MessageQueueActionConfig.getClass(topic.substring(0, topic.indexOf(SPLIT_DASH)));
        }
        else {
            className = MessageQueueActionConfig.getClass(topic);
        }
        IMessageQueue messageQueue;
        // A null or empty class attribute falls back to the default queue instead of failing.
        if (!StringUtil.isEmpty(className)) {
            messageQueue = createMessageDeal(className);
        }
        else {
        	messageQueue = getDefaultMessageQueue();
        }
        return messageQueue;
    }

    public static String getBakTopic() {
        return bakTopic;
    }

    public static void setBakTopic(String bakTopic) {
        MessageQueueManager.bakTopic = bakTopic;
    }

}
