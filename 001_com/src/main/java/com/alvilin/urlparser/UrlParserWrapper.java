/*
 * Presents a plugin object as a UrlParser when it has UrlParser's method signatures, without
 * needing to implement the interface. The constructor caches each method by name and rejects a
 * target that lacks any of them. Every call looks its method up by name and invokes it on the
 * target, printing any failure and returning a fallback value.
 */
package com.alvilin.urlparser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class UrlParserWrapper implements UrlParser {

	/**
	 * Keyed by name only, which works because UrlParser declares no overloads.
	 */
	private HashMap<String, Method> methodMap = new HashMap<String, Method>(8);
	private Object target;

	/**
	 * Create a wrapper of plugin.
	 * 
	 * @throws IllegalArgumentException target没有实现{@link UrlParser}中定义的接口方法。
	 */
	public UrlParserWrapper(Object target) {
		if (!PluginUtil.checkImplemention(target, UrlParser.class, methodMap)) {
			throw new IllegalArgumentException(
					target
							+ " is not implements UrlParser interface");
		}
		this.target = target;
	}

	@Override
	public int getVersion() {
		try {
			return (Integer) methodMap.get("getVersion").invoke(target);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

    @Override
    public void cancel() {
        try {
            methodMap.get("cancel").invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCanceled() {
        // A failed call reports the parser as canceled.
        try {
            return (Boolean) methodMap.get("isCanceled").invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
	public List<String> parse(String videoUrl) {
		try {
			return (List<String>) methodMap.get("parse").invoke(target,
					videoUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure yields null, not an empty list, so callers must check for null.
		return null;
	}

    @Override
    public void parseDetail(String url) {
        try {
            methodMap.get("parseDetail").invoke(target, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getOP(long duration) {
        try {
            return (Long) methodMap.get("getOP").invoke(target, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is the interface's value for no known time.
        return -1L;
    }

    @Override
    public long getED(long duration) {
        try {
            return (Long) methodMap.get("getED").invoke(target, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

}
