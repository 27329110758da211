package app.plugin;

import com.google.gson.reflect.TypeToken;
import com.alvilin.pluginservice.config.PluginListItem;

import java.util.List;

/**
 * just for gson parse;
 */
final class PluginListType extends TypeToken<List<PluginListItem>> {
}
