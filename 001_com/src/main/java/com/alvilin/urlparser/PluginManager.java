package com.alvilin.urlparser;

/**
 * 插件管理类接口，提供插件服务类获取功能。
 * <code>Interface</code> 插件的服务接口类，如果没有则填写Object即可。
 */
public interface PluginManager<Interface> {
	
	/**
	 * 获取插件的服务类。
	 * @return 插件的服务类，如果该插件不可用或遇到异常返回null.
	 */
	Interface getPlugin(Object... config);
}
