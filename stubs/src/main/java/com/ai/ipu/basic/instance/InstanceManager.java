/*
 * Stand-in for the maker's missing com.ai.ipu.basic.instance.InstanceManager: the members this project calls.
 */
package com.ai.ipu.basic.instance;

/**
 * 实例管理类.
 */
public final class InstanceManager {

    private InstanceManager() {
    }

    /** 以无参构造方法创建新实例. */
    public static <T> T createBean(Class<T> clazz) throws Exception {
        return clazz.getDeclaredConstructor().newInstance();
    }
}
