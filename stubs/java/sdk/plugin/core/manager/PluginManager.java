// Stand-in for the plug-in framework's manager (sdk.plugin.core, a library that no registry
// serves). The plug-in service calls getInstance().init() once when it is created; init marks the
// manager ready and a repeated call does nothing.
package sdk.plugin.core.manager;

public final class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private boolean initialized;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        initialized = true;
    }
}
