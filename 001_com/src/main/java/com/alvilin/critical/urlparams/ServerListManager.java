/*
 * Keeps a weighted list of candidate domains for each server type, tracks the one in use, and
 * moves away from it after enough reported failures. initServerList parses a JSON array of groups.
 * mergeGroups then swaps in only the groups whose nodes changed, carrying over used flags, the
 * current node and its error count. Each group installed this way has its current domain cached in
 * domainByType, which getDomain and getServerUrl read, and reportServerResult re-caches the domain
 * after a switch. Until a type has been installed, lookups for it give null or "" and reports for
 * it are ignored.
 */
package com.alvilin.critical.urlparams;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerListManager {
    /**
     * Last JSON text accepted by initServerList; a later call with the same text, ignoring case,
     * returns before parsing.
     */
    private static String serverListJson = null;
    /**
     * Type to current domain, filled by cacheDomain; entries are overwritten on a switch or
     * replacement and are never removed.
     */
    private static HashMap<String, String> domainByType = new HashMap<>();
    /**
     * Live groups by type; types missing from a later list stay here, since mergeGroups only adds
     * or replaces.
     */
    private static final HashMap<String, ServerGroup> groupByType = new HashMap<>();

    /**
     * Returns "" for null and drops only one leading slash: "/a/b" gives "a/b" and "//a" gives
     * "/a".
     */
    public static String stripLeadingSlash(String url) {
        if (url == null)
            return "";
        if ((url.startsWith("/")))
            return url.replaceFirst("/", "");
        return url;
    }

    /**
     * Asking for the current domain selects and marks a node when none is set yet, so this call
     * can also fix the group's current node.
     */
    private static void cacheDomain(String type, ServerGroup group) {
        if (StringUtil.isEmpty(type) || group == null)
            return;
        String curDomain = group.getCurrentDomain();
        if (StringUtil.isEmpty(curDomain))
            return;

        LogUtil.t("ServerList", "video key : " + type + "domain:  " + curDomain + "  process id:  " + android.os.Process.myPid());
        domainByType.put(type, curDomain);
    }

    public static void reportServerResult(String type, boolean success, String url) {
        if (!groupByType.containsKey(type))
            return;
        ServerGroup group = groupByType.get(type);
        if (group.currentNode == null) {
            LogUtil.t("ServerList", "current server node not inited just do nothing..");
            return;
        }
        // A non-empty url that lacks the current domain is ignored, so late results from a node
        // already left behind do not count against the new one; a null or empty url always counts.
        if (!StringUtil.isEmpty(url) && !url.contains(group.currentNode.domain)) {
            LogUtil.t("ServerList", "current server not contains node : " + url);
            return;
        }
        if (success) {
            group.errorCount = 0;
            return;
        }
        // With error_count 3, the third failure in a row switches nodes, and any success in
        // between resets the count.
        group.errorCount++;
        LogUtil.t("ServerList", "error count : " + group.errorCount + "  maxErrorCount: " + group.errorThreshold);

        if (group.errorCount >= group.errorThreshold) {
            try {
                group.currentNode = group.selectNode();
                group.errorCount = 0;
                // The cache must follow the switch, or getDomain and getServerUrl keep returning
                // the old domain.
                cacheDomain(group.type, group);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDomain(String key) {
        return domainByType.get(key);
    }

    /**
     * Nodes match on domain and weight only; used is ignored, and a null on either side never
     * matches.
     */
    private static boolean isSameNode(ServerNode a, ServerNode b) {
        return a != null && b != null
                && (StringUtil.isEquals(a.domain, b.domain) && a.weight == b.weight);
    }

    public static void initServerList(String json) {
        if (StringUtil.isEmpty(json))
            return;
        if (!StringUtil.isEmpty(serverListJson) && serverListJson.equalsIgnoreCase(json))
            return;
        // Stored before parsing, so text that fails to parse is not retried when the same text
        // arrives again.
        serverListJson = json;

        LogUtil.t("ServerList", "initServerList : " + json);

        HashMap<String, ServerGroup> groups = null;
        if (!(StringUtil.isEmpty(json))) {
            try {
                JSONArray ja = new JSONArray(json);
                int length = ja.length();
                groups = new HashMap<>();
                for (int i = 0; i < length; i++) {
                    ServerGroup group = parseServerGroup(ja.optJSONObject(i));
                    if (group != null && group.isValid()) {
                        groups.put(group.type, group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If an element fails midway, the groups parsed before it are still merged; if the array
        // itself cannot be read, groups stays null and mergeGroups leaves everything as it was.
        mergeGroups(groups);
    }

    private static ServerGroup parseServerGroup(JSONObject jo) {
        if (jo == null)
            return null;

        ServerGroup group = new ServerGroup();
        group.type = jo.optString("type");
        // optInt gives 0 when error_count is missing or not numeric, and then the first failure
        // already switches nodes.
        group.errorThreshold = jo.optInt("error_count");

        JSONArray nodesArray = jo.optJSONArray("nodes");
        if (nodesArray == null || nodesArray.length() == 0)
            return null;

        // Duplicates by domain and weight are dropped through ServerNode.equals; a group whose
        // nodes are all filtered out fails isValid and is skipped by initServerList.
        for (int i = 0; i < nodesArray.length(); i++) {
            ServerNode node = parseServerNode(nodesArray.optJSONObject(i));
            // only nodes with a domain and a positive weight are kept
            if (node != null && !StringUtil.isEmpty(node.domain) && node.weight > 0
                    && !group.nodes.contains(node)) {
                group.nodes.add(node);
            }
        }
        return group;
    }

    private static ServerNode parseServerNode(JSONObject jo) {
        if (jo == null)
            return null;
        ServerNode node = new ServerNode();
        node.domain = jo.optString("domain");
        try {
            // Weight is read as text, so 3 and "3" both parse; a missing weight reads as "" and,
            // like "2.5", falls back to 1.
            node.weight = Integer.parseInt(jo.optString("weight"));
        } catch (Exception e) {
            node.weight = 1;
            e.printStackTrace();
        }
        return node;
    }

    private synchronized static void mergeGroups(HashMap<String, ServerGroup> newMap) {
        if (newMap == null || newMap.isEmpty())
            return;
        for (String type : newMap.keySet()) {
            try {
                ServerGroup newGroup = newMap.get(type);
                ServerGroup oldGroup = groupByType.get(type);
                // hasSameNodes is false for a new type, so a type seen for the first time is
                // always added; an unchanged list keeps the old group with all its state.
                if (!hasSameNodes(newGroup, oldGroup)
                        && newGroup.isValid()) {
                    // Also empties the old group's node list.
                    newGroup.copyStateFrom(oldGroup);
                    groupByType.put(type, newGroup);
                    cacheDomain(type, newGroup);
                } else
                    LogUtil.t("ServerList", "type : " + type + "  have not changed do nothing ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both lists are sorted in place by weight and then compared position by position. The sort is
     * stable, so equal-weight nodes listed in a different order compare as different and the group
     * is replaced.
     */
    private static boolean hasSameNodes(ServerGroup newGroup, ServerGroup oldGroup) {
        if (newGroup == null || oldGroup == null)
            return false;
        int nodeSize = newGroup.nodes.size();
        if (nodeSize != oldGroup.nodes.size())
            return false;
        Collections.sort(newGroup.nodes);
        Collections.sort(oldGroup.nodes);
        for (int i = 0; i < nodeSize; i++) {
            ServerNode a = newGroup.nodes.get(i);
            ServerNode b = oldGroup.nodes.get(i);
            if (!isSameNode(a, b))
                return false;
        }
        return true;
    }

    public static String getServerUrl(String key) {
        String domain = domainByType.get(key);
        if (!StringUtil.isEmpty(domain)) {
            StringBuilder sb = new StringBuilder(domain);
            if (!domain.startsWith("http://"))
                sb.insert(0, "http://");
            if (!domain.endsWith("/"))
                sb.append("/");
            return sb.toString();
        }
        return "";
    }

    private static class ServerGroup {
        String type;
        int errorThreshold;
        /**
         * Consecutive failures of currentNode, reset on success and on every switch.
         */
        int errorCount;
        LinkedList<ServerNode> nodes = new LinkedList<>();
        ServerNode currentNode;

        synchronized String getCurrentDomain() {
            if (currentNode == null)
                currentNode = selectNode();
            return currentNode.domain;
        }

        /**
         * Picks by weight among nodes not yet used and marks the pick, so each node is tried once
         * before any repeats. With A in use and B, C unused, the pick is B or C; once all are
         * used, the flags clear and A can come back.
         */
        synchronized ServerNode selectNode() {
            if (nodes.size() == 1) {
                LogUtil.t("ServerList", "getRandomServerNode is only one node return it");
                return nodes.getFirst();
            }

            LinkedList<ServerNode> dataset = new LinkedList<>();
            for (ServerNode n : nodes) {
                if (!n.used) {
                    dataset.add(n);
                    LogUtil.t("ServerList", "add : " + n.domain + "  to noused list" + "   weight : " + n.weight);
                }
            }
            ServerNode newNode;
            if (dataset.isEmpty()) {
                LogUtil.t("ServerList", "all node used , reset used flag !!!!!!");
                for (ServerNode n : nodes)
                    n.used = false;
                newNode = pickWeightedNode(nodes);
            } else {
                newNode = pickWeightedNode(dataset);
            }
            newNode.used = true;
            return newNode;
        }

        /**
         * The parameter hides the field of the same name. With weights 1 and 3, the total is 4 and
         * randomWeight is 0 to 3: 0 picks the first node, 1 to 3 the second.
         */
        synchronized ServerNode pickWeightedNode(LinkedList<ServerNode> nodes) {
            if (nodes == null || nodes.isEmpty())
                return this.nodes.getFirst();

            int totalWeight = 0;
            for (ServerNode node : nodes) {
                totalWeight += node.weight;
            }

            // Math.random is below 1, so randomWeight stays below totalWeight.
            double v = Math.random();
            int randomWeight = (int) (v * totalWeight);
            LogUtil.t("ServerList", "total weight >>>>> " + totalWeight + "  random weight :  " + randomWeight);

            for (ServerNode node : nodes) {
                randomWeight -= node.weight;
                if (randomWeight < 0) {
                    LogUtil.t("ServerList", "get random node : " + node.domain);
                    return node;
                }
            }
            return nodes.getFirst();
        }

        boolean isValid() {
            return !StringUtil.isEmpty(type) && !nodes.isEmpty();
        }

        /**
         * Each old node passes its used flag to the new node with the same domain and weight. The
         * new node matching the old current node becomes current and takes the old error count.
         * Old nodes with no match are dropped.
         */
        void copyStateFrom(ServerGroup old) {
            if (old == null)
                return;
            while (!old.nodes.isEmpty()) {
                ServerNode oldNode = old.nodes.removeFirst();
                for (ServerNode newNode : this.nodes) {
                    if (isSameNode(oldNode, newNode)) {
                        newNode.used = oldNode.used;
                        LogUtil.t("ServerList", "sync used flag to : " + newNode.used);
                        if (isSameNode(oldNode, old.currentNode)) {
                            this.errorCount = old.errorCount;
                            this.currentNode = newNode;
                            LogUtil.t("ServerList", "sync error count to : " + this.errorCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ordered by ascending weight for hasSameNodes; a null argument compares as 0.
     */
    private static class ServerNode implements Comparable {
        String domain;
        int weight;
        boolean used = false;

        @Override
        public boolean equals(Object o) {
            return o instanceof ServerNode
                    && (StringUtil.isEquals(domain, ((ServerNode) o).domain)
                    && weight == ((ServerNode) o).weight
            );
        }

        @Override
        public int compareTo(Object o) {
            ServerNode dst = (ServerNode) o;
            return dst != null ? (weight - dst.weight) : 0;
        }
    }
}
