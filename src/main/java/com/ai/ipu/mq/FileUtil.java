/*
 * Writes lines of text to local files for the backup buffers. appendFile creates any missing
 * directories and the file, then appends each string as one UTF-8 line. I/O errors are logged and
 * swallowed, so callers never see them. appendListFile first turns each object into JSON, with
 * null values written as empty strings.
 */
package com.ai.ipu.mq;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 文件工具类.
 *
 */
class FileUtil {
    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(FileUtil.class);

	private FileUtil() {
	}

    /**
     * ALI FastJson转JSONString过滤器
     * 将null转成空字符串
     */
    private final static ValueFilter VALUE_FILTER = (object, name, value) -> {
        // Applied to every property during serialisation, so a null field appears as "" instead of
        // null.
        if (value == null) {
            return "";
        }
        return value;
    };


	public static void deleteFile(String filename) {
		File file = new File(filename);
		// Only schedules deletion for when the JVM exits; the file stays in place until then.
		file.deleteOnExit();
	}

    public static void appendListFile(String filename, List<?> content) {
        List<String> filtered = content.stream()
                .map(obj -> JSON.toJSONString(obj, VALUE_FILTER, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.WriteNullStringAsEmpty))
                .collect(Collectors.toList());
        appendFile(filename, filtered);
    }

	/**
	 * Synchronized on FileUtil.class so concurrent appends to the same file do not interleave
	 * lines. AbstractMessageQueue calls this while holding its own class lock.
	 */
	static synchronized void appendFile(String filename, List<String> content) {
    	File file = new File(filename);
    	try {
    		// APPEND below fails on a missing file, so the directories and the file are created
    		// first.
    		if (!file.exists()) {
    			Files.createDirectories(Paths.get(file.getParent()));
    			Files.createFile(Paths.get(filename));
    		}
	    	Path path = Paths.get(file.toURI());
            Files.write(path, content, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.error("文件写入失败", e);
        }
    }

	/**
	 * Reports failure through the return value instead of throwing; false means the error was
	 * already logged.
	 */
	public static boolean createDirectories(String paths) {
    	boolean result = true;
    	try {
    		Files.createDirectories(Paths.get(paths));
    	} catch (IOException e) {
            LOGGER.error("文件目录创建失败", e);
    		result = false;
    	}
    	return result;
	}

}
