/*
 * Stand-in for the maker's missing com.ai.ipu.basic.log.ILogger: the members this project calls.
 */
package com.ai.ipu.basic.log;

/**
 * 日志接口.
 */
public interface ILogger {

    void debug(String message);

    void error(String message);

    void error(String message, Throwable t);
}
