/*
 * Groups page measurements by function name and merges each group once it has gone quiet. addPage
 * files every PageMetric under its name. drainFinished scans all groups, and for each idle one
 * takes the page with the earliest tree start. It then merges every page's trace tree into one
 * pageLoading tree that runs from that start to the latest end. It returns a new PageMetric unless
 * that metric is over its threshold. All state sits in static fields shared by every caller, and
 * idle groups are removed after each scan.
 */
package com.networkbench.agent.impl.data.page;

import android.os.Looper;

import com.networkbench.agent.impl.data.trace.TraceConstants;
import com.networkbench.agent.impl.tracing.tree.TraceTree;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;
import com.networkbench.agent.impl.l.NetworkTrace;
import com.networkbench.agent.impl.l.TraceNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PageManager {
    /**
     * The quiet period in milliseconds after a group's latest page end before the group can be
     * merged.
     */
    public static int timeoutMs = 8000;

    /**
     * Keyed by function name; each set keeps every page recorded under that name until
     * drainFinished removes the entry.
     */
    private static Map<String, Set<PageMetric>> pageSets = new ConcurrentHashMap<String, Set<PageMetric>>();

    public static void addPage(PageMetric page, String functionName) {

        // A null function name is ignored, so such a page is never merged or reported.
        if (functionName != null) {
            if (hasPage(functionName)) {
                pageSets.get(functionName).add(page);
            } else {
                Set<PageMetric> pageSet = new CopyOnWriteArraySet<PageMetric>();
                pageSet.add(page);
                pageSets.put(functionName, pageSet);
            }
        }
    }

    public static boolean hasPage(String functionName) {
        return pageSets.containsKey(functionName);
    }

    public static List<HarvestableArray> drainFinished() {

        List<HarvestableArray> finishedPages = new ArrayList<HarvestableArray>();
        List<String> expiredList = new ArrayList<String>();

        for (Object o : pageSets.entrySet()) {
            PageMetric finishedPage = null;

            Map.Entry entry = (Map.Entry) o;
            Set<PageMetric> pageSet = (Set<PageMetric>) entry.getValue();

            // Only idle groups are merged; a group with a page that ended less than timeoutMs ago
            // waits for a later call.
            if (isIdle(pageSet)) {
                expiredList.add(entry.getKey().toString());

                PageMetric pageMetrics = earliestPage(pageSet);
                if (pageMetrics != null) {
                    pageMetrics.unregister();

                    // getDuration returns the tree's start time, so this is the earliest page's
                    // start, on the same clock as endTime.
                    long startTime = pageMetrics.getDuration();
                    long endTime = latestEndTime(pageSet);
                    long loadTime = latestLoadTime(pageSet);

                    // When no page recorded a load cutoff, the merged load time falls back to the
                    // latest end time.
                    if (loadTime == 0L) loadTime = endTime;


                    List<TraceTree> metricsList = collectMetrics(pageSet);

                    TraceTree mergePages = mergePages(metricsList, startTime, loadTime, endTime);

                    // The span endTime - startTime goes in as the first argument: start 1000 and
                    // end 4500 give 3500, which isOverThreshold compares with 18000.
                    finishedPage = new PageMetric(endTime - startTime, pageMetrics.getPage(), mergePages);
                }

                if (finishedPage != null && !finishedPage.isOverThreshold()) {
                    finishedPages.add(finishedPage);
                }
            }
        }

        // Every idle group is removed, even one that produced no page or was over the threshold,
        // so each group is reported at most once.
        for (String expiredFunctionName : expiredList) {
            pageSets.remove(expiredFunctionName);
        }

        return finishedPages;
    }

    // a set is idle once none of its pages ended within the last timeoutMs
    private static boolean isIdle(Set<PageMetric> pagesWithSameTitle) {
        for (PageMetric page : pagesWithSameTitle) {
            // With timeoutMs 8000, a page that ended 3000 ms ago keeps the set active and one that
            // ended 9000 ms ago does not. An end time in the future gives a negative difference
            // and does not count as recent.
            if (System.currentTimeMillis() - page.getEndTime() >= 0 && System.currentTimeMillis() - page.getEndTime() < timeoutMs) {
                return false;
            }
        }
        return true;
    }


    /**
     * Picks the page with the smallest tree start time; on a tie the one met first stays. Returns
     * null for an empty set.
     */
    private static PageMetric earliestPage(Set<PageMetric> pagesWithSameTitle) {
        PageMetric pageMetric = null;
        if (pagesWithSameTitle.size() > 0) {
            for (PageMetric page : pagesWithSameTitle) {
                if (pageMetric == null) pageMetric = page;
                pageMetric = pageMetric.getDuration() <= page.getDuration() ? pageMetric : page;
            }
        }
        return pageMetric;
    }


    private static List<TraceTree> collectMetrics(Set<PageMetric> pagesWithSameTitle) {
        List<TraceTree> metricsList = new ArrayList<TraceTree>();
        if (pagesWithSameTitle.size() > 0) {
            for (PageMetric page : pagesWithSameTitle) {
                metricsList.add(page.getMetrics());
            }
        }
        return metricsList;
    }

    /**
     * Both maxima start at 0, so an empty set, or pages that all report 0, yields 0, which
     * drainFinished reads as no load time.
     */
    private static long latestEndTime(Set<PageMetric> pagesWithSameTitle) {
        long endTime = 0L;

        if (pagesWithSameTitle.size() > 0) {
            for (PageMetric page : pagesWithSameTitle) {
                endTime = endTime < page.getEndTime() ? page.getEndTime() : endTime;
            }
        }
        return endTime;
    }


    private static long latestLoadTime(Set<PageMetric> pagesWithSameTitle) {
        long endTime = 0L;

        if (pagesWithSameTitle.size() > 0) {
            for (PageMetric page : pagesWithSameTitle) {
                endTime = endTime < page.getLoadTime() ? page.getLoadTime() : endTime;
            }
        }
        return endTime;
    }


    /**
     * Builds a fresh tree whose root, named pageLoading, uses the main thread's id and name and
     * has its slow start already completed. Its start and cutoff come from the group, and its end
     * is the latest page end.
     */
    private static TraceTree mergePages(List<TraceTree> metricsList, long startTime, long loadTime, long endTime) {
        TraceTree pageMetricsGroup = new TraceTree(new NetworkTrace(), TraceConstants.TreeType.pageLoading);

        pageMetricsGroup.completeSlowStart();
        TraceNode parentTrace = pageMetricsGroup.rootTrace;
        parentTrace.name = "pageLoading";
        parentTrace.threadId = Looper.getMainLooper().getThread().getId();
        parentTrace.threadName = Looper.getMainLooper().getThread().getName();
        parentTrace.category = 0;
        parentTrace.level = 1;
        parentTrace.kind = 2;

        pageMetricsGroup.setStartTime(startTime);
        pageMetricsGroup.setCutoffTime(loadTime);
        pageMetricsGroup.rootTrace.startTime = startTime;
        pageMetricsGroup.rootTrace.endTime = endTime;

        // move the traces of every page under the merged root
        for (TraceTree trace : metricsList) {
            // Trees without a trace map are skipped. Nodes that hung directly off a page root are
            // pointed at the merged root; the node objects are shared, so the source trees see
            // this change too.
            if (trace.getTraces() != null) {
                for (Map.Entry<UUID, TraceNode> child : trace.getTraces().entrySet()) {
                    if (child.getValue().parentId == trace.rootTrace.id) {
                        child.getValue().parentId = pageMetricsGroup.rootTrace.id;
                    }
                    if (!pageMetricsGroup.getTraces().contains(child.getKey())) {
                        pageMetricsGroup.getTraces().put(child.getKey(), child.getValue());
                    }
                }
            }
        }

        Map<UUID, TraceNode> map = pageMetricsGroup.getTraces();
        TraceNode parent = pageMetricsGroup.rootTrace;

        Object[] nodes = map.values().toArray();
        List<TraceNode> netwokrTraces = new ArrayList<TraceNode>();
        for (int i = 0; i < nodes.length; i++) {
            // Every node in the map is cast to NetworkTrace; only level-1 nodes take part in the
            // nesting pass below.
            if (((NetworkTrace) nodes[i]).level == 1) netwokrTraces.add((TraceNode) nodes[i]);
        }

        // attach each first-level trace to the latest-starting trace that encloses its start, else to the root
        for (int i = 0; i < netwokrTraces.size(); i++) {
            TraceNode closestNetwork = null;
            for (int index = 0; index < netwokrTraces.size(); index++) {
                // The bounds are strict. For A 100–500, B 200–300 and C 250–280, C lies inside A
                // and B and takes B, the later starter. A trace starting exactly when another
                // starts or ends is not inside it.
                if (netwokrTraces.get(i).startTime > netwokrTraces.get(index).startTime && netwokrTraces.get(i).startTime < netwokrTraces.get(index).endTime) {
                    if (closestNetwork == null || closestNetwork != null && closestNetwork.startTime < netwokrTraces.get(index).startTime) {
                        closestNetwork = netwokrTraces.get(index);
                    }
                }
            }
            if (closestNetwork != null) netwokrTraces.get(i).parentId = closestNetwork.id;
            // A trace that nothing encloses goes under the merged root, replacing any parent it
            // had.
            if (netwokrTraces.get(i).parentId == null || closestNetwork == null)
                netwokrTraces.get(i).parentId = parent.id;
        }

        return pageMetricsGroup;
    }
}
