/*
 * Stand-in for the maker's missing com.ai.ipu.common.xml.Dom4jHelper: parses with dom4j.
 */
package com.ai.ipu.common.xml;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XML读取类.
 */
public class Dom4jHelper {
    private final Element root;

    public Dom4jHelper(InputStream in) throws DocumentException {
        root = new SAXReader().read(in).getRootElement();
    }

    /**
     * 根元素名 -> 子元素列表, 每个子元素的属性放在 "子元素名_attr" 下.
     */
    public Map<String, Object> getAll() {
        List<Map<String, Object>> children = new ArrayList<>();
        for (Element child : root.elements()) {
            Map<String, String> attrs = new HashMap<>();
            for (Attribute attr : child.attributes()) {
                attrs.put(attr.getName(), attr.getValue());
            }
            Map<String, Object> item = new HashMap<>();
            item.put(child.getName() + "_attr", attrs);
            children.add(item);
        }
        Map<String, Object> all = new HashMap<>();
        all.put(root.getName(), children);
        return all;
    }
}
