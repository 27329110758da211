package com.alvilin.launcher.newui.controller;

import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * What FragmentDataManager keeps per tab: the tab's modules, the module ids in row order, the
 * queue of modules whose items are still to be requested, and per-module failure counts.
 * State 1 means the tab is showing (its queue runs), 0 paused; mode 1 means app mode.
 */
class TabState {
    BaseModuleBean moduleBean;
    private int state;
    private int mode;
    private int headerCount;
    private long timestamp;
    private List<String> moduleIds = new ArrayList<>();
    private Queue<String> pendingQueue;
    private Queue<String> initialQueue;
    private final Map<String, Integer> counts = new HashMap<>();

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    int getMode() {
        return mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    int getHeaderCount() {
        return headerCount;
    }

    void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Called once the modules are in: records their ids row by row (the two halves of a split
     * module share one id) and queues each id once for its item request.
     */
    void markLoaded() {
        moduleIds = new ArrayList<>();
        if (moduleBean != null && moduleBean.getList() != null) {
            for (ModuleBean module : moduleBean.getList()) {
                moduleIds.add(module.getModuleId());
            }
        }
        initialQueue = new LinkedList<>(new LinkedHashSet<>(moduleIds));
        initialQueue.remove(null);
        pendingQueue = null;
    }

    /**
     * Restarts the queue. Once the initial queue has been handed out, a reset queues again the
     * modules whose request failed.
     */
    void reset() {
        pendingQueue = new LinkedList<>();
        if (initialQueue == null && !counts.isEmpty()) {
            initialQueue = new LinkedList<>(counts.keySet());
        }
    }

    List<String> getModuleIds() {
        return moduleIds;
    }

    Queue<String> getPendingQueue() {
        return pendingQueue;
    }

    void setPendingQueue(Queue<String> queue) {
        this.pendingQueue = queue;
    }

    /**
     * Hands the initial queue out once; later calls return null until markLoaded or reset fill it.
     */
    Queue<String> getInitialQueue() {
        Queue<String> queue = initialQueue;
        initialQueue = null;
        return queue;
    }

    Map<String, Integer> getCounts() {
        return counts;
    }
}
