/*
 * Stand-in for the maker's missing com.ai.ipu.basic.log.IpuLoggerFactory: hands on to SLF4J.
 */
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工厂.
 */
public final class IpuLoggerFactory {

    private IpuLoggerFactory() {
    }

    public static ILogger createLogger(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new ILogger() {
            @Override
            public void debug(String message) {
                logger.debug(message);
            }

            @Override
            public void error(String message) {
                logger.error(message);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.error(message, t);
            }
        };
    }
}
