/*
 * Stand-in for the maker's missing com.ai.ipu.common.config.AbstractConfig: the members this project calls.
 */
package com.ai.ipu.common.config;

import java.util.Map;

/**
 * 配置基类: 构造时加载配置, 每个配置项为以名称为键的属性表.
 */
public abstract class AbstractConfig {
    private final Map<String, ?> config;

    protected AbstractConfig() throws Exception {
        config = loadConfig();
    }

    protected abstract Map<String, ?> loadConfig() throws Exception;

    /** 配置项name的属性attr, 配置项或属性不存在时为null. */
    public String getAttrValue(String name, String attr) {
        Object attrs = config.get(name);
        return attrs instanceof Map ? (String) ((Map<?, ?>) attrs).get(attr) : null;
    }
}
