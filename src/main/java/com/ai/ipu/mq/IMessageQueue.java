package com.ai.ipu.mq;

/**
 * 消息处理接口.
 * 
 */
public interface IMessageQueue {
	
	/**
	 * 生产消息.
	 * @param topic 对列名
	 * @param message 消息
	 */
	public void producer(String topic, String message);

    /**
     * 消息投递失败处理逻辑
     *
     * @param topic      对列名
     * @param message    消息
     * @param e          异常
     */
    public void producerFailed(String topic, String message, Exception e);

    /**
	 * 消费消息.
	 * @param topic 对列名
	 * @param message 消息
	 */
	public void consumer(String topic, String message);

	/**
	 * 消费消息.
	 * @param mqName 对列名
	 */
	public void consumer(String mqName);
    /**
     * 消息消费失败处理逻辑
     * @param topic    对列名
     * @param message  消息
     * @param e        异常
     */
    public void consumerFailed(String topic, String message, Exception e);
}
