/*
 * Wraps every produce and consume call with an optional local file backup before handing the
 * message to the subclass's producer0 or consumer0. Each message is first added to the shared
 * record list held in MessageQueueManager. If delivery throws, the message also goes into the
 * shared error list and the matching failure hook is called. Each list is written to a dated file
 * once it reaches its batch size, then replaced with an empty one. Buffering happens only when the
 * base.data.file.path system property is non-empty.
 */
package com.ai.ipu.mq;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * IMessageQueue抽象实现类.
 * 
 */
public abstract class AbstractMessageQueue implements IMessageQueue {
    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(AbstractMessageQueue.class);

    /** 数据备份路径 */
    private static final String BASE_DATA_FILE_PATH = System.getProperty("base.data.file.path");

    /** 是否备份数据到文件 */
    private static final boolean FILE_BAK_FLAG = !StringUtil.isEmpty(BASE_DATA_FILE_PATH);

    /** 备份数据批量大小 */
    private static final int DATA_BATCH_SIZE = Integer.parseInt(System.getProperty("data.batch.size", "200"));

    /** 备份错误数据批量大小 */
    private static final int DATA_ERROR_BATCH_SIZE = Integer.parseInt(System.getProperty("data.error.batch.size", "20"));

    /** 备份文件时间路径 */
    private static final String PATH_DATE_FORMAT_STR = System.getProperty("path.date.format", "yyyyMMdd");

    /** 备份文件名称时间格式 */
    private static final String FILE_DATE_FORMAT_STR = System.getProperty("file.date.format", "yyyyMMddHH");

    /** 备份文件名称前缀 */
    private static final String FILE_NAME_PREFIX = System.getProperty("file.name", "dataFile");

    /**
     * Producer.
     * 
     * @param topic
     *            主题
     * @param message
     *            消息
     * @throws Exception
     */
    protected abstract void producer0(String topic, String message) throws Exception;

    /**
     * Consumer.
     * 
     * @param topic
     *            主题
     * @param message
     *            消息
     * @throws Exception
     */
    protected abstract void consumer0(String topic, String message) throws Exception;

    @Override
    public void producer(String topic, String message) {
        LOGGER.debug(String.format("Producer Ing。。。topic: %s, message: %s", topic, message));
        try {
            // The message is recorded before delivery, so the backup file holds every attempted
            // message, and a failed one ends up in both the record and error files.
            saveRecord2File(message);
            producer0(topic, message);
        }
        catch (Exception e) {
            // The exception is logged and handled here and never rethrown, so
            // MessageQueueManager.producer does not see delivery failures from subclasses.
            saveErrorRecord2File(message, e);
            producerFailed(topic, message, e);
        }
    }

    /**
     * Static and synchronized on the class, so all subclasses share one lock and one error buffer.
     * With the default size of 20, the 20th failure writes all 20 messages and starts a new list.
     */
    private static synchronized void saveErrorRecord2File(String message, Exception e) {
        LOGGER.error("数据处理失败。", e);
        if (FILE_BAK_FLAG) {
            MessageQueueManager.recordErrorList.add(message);
            if (MessageQueueManager.recordErrorList.size() >= DATA_ERROR_BATCH_SIZE) {
                appendRecordErrorList2File(MessageQueueManager.recordErrorList);
                MessageQueueManager.recordErrorList = new ArrayList<>();
            }
        }
    }

    /**
     * 消息投递失败处理逻辑 , 当前默认实现为不做处理。
     * 注意: 这里的消息发送失败不等于服务发送失败。
     * 不做处理不代表服务的执行结果错误。这里是做处理实现要考虑各种环境配置（如消息队列不可用，本地文件
     * 读写权限，日志写入权限等）
     */
    @Override
    public void producerFailed(String topic, String message, Exception e) {
        LOGGER.debug(String.format("Producer Failed。。。topic: %s, message: %s, exception: %s", topic, message, e.getMessage()));
    }

    @Override
    public void consumerFailed(String topic, String message, Exception e) {
        LOGGER.debug(String.format("Consumer Failed。。。topic: %s, message: %s, exception: %s", topic, message, e.getMessage()));
    }

    @Override
    public void consumer(String topic, String message) {
        // Same record, delegate and handle sequence as producer, but without the debug log.
        try {
            saveRecord2File(message);
            consumer0(topic, message);
        }
        catch (Exception e) {
            saveErrorRecord2File(message, e);
            consumerFailed(topic, message, e);
        }
    }

    //==========文件写入处理开始==========

    private static synchronized void saveRecord2File(String message) {
        if (FILE_BAK_FLAG) {
            MessageQueueManager.recordList.add(message);
            if (MessageQueueManager.recordList.size() >= DATA_BATCH_SIZE) {
                appendRecordList2File(MessageQueueManager.recordList);
                MessageQueueManager.recordList = new ArrayList<>();
            }
        }
    }

    private static void appendRecordList2File(List<String> recordList) {
        FileUtil.appendFile(getFileName(false), recordList);
    }

    private static void appendRecordErrorList2File(List<String> recordErrorList) {
        FileUtil.appendFile(getFileName(true), recordErrorList);
    }

    /**
     * Builds base/pathDate/prefix-fileDate.txt, with "error" inserted before ".txt" for failures.
     * With the default formats, directories change daily and files hourly. New formatters are
     * created on each call.
     */
    private static String getFileName(boolean errorFlag) {
        DateFormat fileDateFormat = new SimpleDateFormat(FILE_DATE_FORMAT_STR);
        DateFormat pathDateFormat = new SimpleDateFormat(PATH_DATE_FORMAT_STR);
        String pathFormat = pathDateFormat.format(new Date());
        String fileFormat = fileDateFormat.format(new Date());
        return BASE_DATA_FILE_PATH + File.separator + pathFormat + File.separator + FILE_NAME_PREFIX + "-" + fileFormat + (errorFlag ? "error" : "") +".txt";
    }

    //==========文件写入处理结束==========

}
