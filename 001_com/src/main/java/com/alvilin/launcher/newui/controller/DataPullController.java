package com.alvilin.launcher.newui.controller;

import com.alvilin.launcher.newui.bean.ModuleBean;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Pulls the items of a list's modules one module at a time: the modules are handed to the
 * listener to show, then each module's items are asked for in row order, the next once the
 * previous is complete. A module asked again (its request failed) goes to the end of the queue,
 * once.
 */
public class DataPullController {
    private final Queue<String> queue = new LinkedList<>();
    private final Set<String> retried = new HashSet<>();
    private String pending;
    private Listener listener;

    public interface Listener {
        void onModulesAdded(List<ModuleBean> modules);

        void onRequestDetail(String moduleId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void addModules(List<ModuleBean> modules) {
        for (ModuleBean module : modules) {
            if (module.getModuleId() != null && !queue.contains(module.getModuleId())) {
                queue.add(module.getModuleId());
            }
        }
        if (listener != null) {
            listener.onModulesAdded(modules);
        }
        pullNext();
    }

    public void requestDetail(String moduleId) {
        if (moduleId.equals(pending)) {
            pending = null;
        }
        if (retried.add(moduleId)) {
            queue.add(moduleId);
        }
        pullNext();
    }

    public void completeDetail(String moduleId) {
        if (moduleId.equals(pending)) {
            pending = null;
        }
        pullNext();
    }

    public void reset() {
        queue.clear();
        retried.clear();
        pending = null;
    }

    private void pullNext() {
        if (pending == null && !queue.isEmpty()) {
            pending = queue.poll();
            if (listener != null) {
                listener.onRequestDetail(pending);
            }
        }
    }
}
