/*
 * Maps action names to settings read from mq-action.xml on the classpath. loadConfig turns each
 * action element's attribute map into an entry keyed by its name attribute. getClass and isFlush
 * read single attributes of that entry through a lazily created singleton.
 */
package com.ai.ipu.mq;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.common.config.AbstractConfig;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息处理类维护配置类.
 * 
 */
public class MessageQueueActionConfig extends AbstractConfig {
	private static final String MQ_ACTION_XML = "mq-action.xml";
	private static final String ROOT_PATH = "actions";
	private static final String TOPIC_ACTION_PATH = "action";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_FLUSH = "isflush";
	private static final int INITIAL_CAPACITY = 16;
	private static MessageQueueActionConfig config;

    private MessageQueueActionConfig() throws Exception {
    }

	private static MessageQueueActionConfig getInstance() throws Exception {
		// The singleton is created on first use with no locking.
		if (config == null) {
			config = new MessageQueueActionConfig();
		}
		return config;
	}

	static String getClass(String name) throws Exception {
		return getInstance().getAttrValue(name, ATTR_CLASS);
	}

	public static boolean isFlush(String name) throws Exception {
		String isFlush = getInstance().getAttrValue(name, ATTR_FLUSH);
		// A missing or empty isflush counts as true. Otherwise only "true", in any letter case,
		// gives true, so "yes" or "1" gives false.
		return StringUtil.isEmpty(isFlush) || Boolean.parseBoolean(isFlush);
	}

	
	@Override
	@SuppressWarnings("unchecked")
	protected Map<String, ?> loadConfig() throws Exception {
        // Without the file an empty map is returned rather than failing, so no topic resolves to a
        // class.
        if (null == this.getClass().getClassLoader().getResource(MQ_ACTION_XML)) {
            return new HashMap<>(INITIAL_CAPACITY);
        }
        Dom4jHelper dh = new Dom4jHelper(this.getClass().getClassLoader().getResourceAsStream(MQ_ACTION_XML));
		Map<String, Object> originData = dh.getAll();
		List<Map<String, Object>> datas = (List<Map<String, Object>>) originData.get(ROOT_PATH);
		Map<String, Object> datasMap = new HashMap<>(INITIAL_CAPACITY);
		// Entries are keyed by name, so a later action with a duplicate name replaces the earlier
		// one.
		for(Map<String, Object> data:datas){
			// The element's attributes are found under the element name with "_attr" appended,
			// here "action_attr".
			Map<String, Object> attrsMap = (Map<String, Object>)data.get(TOPIC_ACTION_PATH + "_attr");
			datasMap.put((String) attrsMap.get(ATTR_NAME), attrsMap);
		}
		return datasMap;
	}
}
