// Stands in for the dynamic-load plug-in framework's DLAttachable (not served): a host (proxy)
// activity that runs a plug-in activity and hands it out. Nothing in this build hosts plug-in
// activities, so no class implements it and callers take their plain branch.
package com.dynamic.load.internal;

public interface DLAttachable {
    Object getPluginActivity();
}
