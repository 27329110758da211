package com.alvilin.critical.urlparams;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the current domain of each server type, used to build the baseUrl for Http requests.
 * Each server type owns several weighted server nodes, configured as follow :
 * 
 * baseUrl = domain + subDomain;
 * baseUrl = "http://api.example/api/";
 * 
 * 	 1.use a weighted random domain as start when initialize baseUrl;
 *   2.when a request error is happened, increase the error count;
 *   3.when error count reach a threshold, switch the domain;
 *   4.when a request is a success, reset error count = 0;
 */
public final class ServerList {
	
	private static final String TAG = "ServerList";

	/* key : server type, value : current domain of that type */
	private static HashMap<String, String> domainsByType = new HashMap<String, String>();
	/* key : server type, value : relative server group */
	private static final HashMap<String, ServerGroup> serverGroups = new HashMap<String, ServerGroup>();
	/* last server list json that was applied */
	private static String lastServerList; 

	/**
	 * Init server list, ignored when it equals the last one
	 * @param jsonArray
	 */
	public static void initServerList(String jsonArray) {
		// Empty input is ignored, so the server groups already held stay as they are.
		if(StringUtil.isEmpty(jsonArray)) {
			return;
		}
		// The same list (compared ignoring case) is not parsed twice, so reloading unchanged
		// params leaves node state and error counts alone.
		if(!StringUtil.isEmpty(lastServerList) 
				&& lastServerList.equalsIgnoreCase(jsonArray)) {
			return;
		}
		// This is stored before parsing, so a list that fails to parse is not retried until a
		// different string arrives.
		lastServerList = jsonArray;
		LogUtil.logVerboseInDebug(TAG, "initServerList : " + jsonArray);
		final HashMap<String, ServerGroup> list = parseServerGroups(jsonArray);
		mergeServerGroups(list);
	}
	
	public static void reportResult(String type, boolean success) {
		reportResultForNode(type, success, null);
	}
	
	/**
	 * Reports a request result for a server type; the domain is switched
	 * once the error count reaches the group's threshold.
	 * @param type
	 * @param success
	 * @param domain
	 */
	public static void reportResultForNode(final String type, boolean success, String domain) {
		if(!serverGroups.containsKey(type)) {
			return;
		}
		final ServerGroup group = serverGroups.get(type);
		if(group.currentNode == null) {
			// current node not initialized.
			LogUtil.logVerboseInDebug(TAG, "current server node not inited just do nothing..");
			return;
		}
		// A null or empty domain applies to the current node. Otherwise any reported string
		// containing the current domain, such as a full URL, counts as a match.
		if(!StringUtil.isEmpty(domain) && !domain.contains(group.currentNode.domain)) {
			// the reported domain is not the current node's, maybe an old domain. return direct
			LogUtil.logVerboseInDebug(TAG, "current server not contains node : " + domain);
			return;
		}
		if(success) {
			group.errorCount = 0;
		} else {
			group.errorCount++;
			LogUtil.logVerboseInDebug(TAG, "error count : " + group.errorCount + "  maxErrorCount: " + group.maxErrorCount);
			// maxErrorCount comes from optInt and is 0 when "error_count" is missing, so then
			// every failure switches the node.
			if(group.errorCount >= group.maxErrorCount) {
				// switchNode can pick the same node again, for example when the group has one node
				// or the used flags were just reset.
				group.switchNode();
			}
		}
	}
	
	public static String stripLeadingSlash(String subDomain) {
		String urlPath = subDomain;
		if (urlPath == null) {
			urlPath = "";
		} else if (urlPath.startsWith("/")) {
			// "/" has no special meaning in the regex, so only the first slash is removed: "/api/"
			// becomes "api/".
			urlPath = urlPath.replaceFirst("/", "");
		}
		return urlPath;
	}

	/**
	 * Translate String which describe servers infomation into HashMap
	 * @param jsonArray
	 * @return HashMap<String, ServerGroup>[key : server_type, value : ServerGroup],
	 *         the groups parsed so far if an entry fails, null if the array can't be read
	 */
	private static HashMap<String, ServerGroup> parseServerGroups(String jsonArray) {
		if(StringUtil.isEmpty(jsonArray)) {
			return null;
		}
		HashMap<String, ServerGroup> list = null;
		try {
			// If reading the array throws, list is still null and null is returned. A failure
			// inside the loop keeps the groups put so far.
			JSONArray jsonArr = new JSONArray(jsonArray);
			int len = jsonArr.length();
			list = new HashMap<String, ServerGroup>();
			for(int i = 0; i < len; i++) {
				JSONObject groupJson = jsonArr.optJSONObject(i);
				ServerGroup group = parseServerGroup(groupJson);
				if(group != null && group.isValid()) {
					// When two entries share a type, the later one wins.
					list.put(group.type, group);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Translate JSONObject into ServerGroup
	 * @param groupJson
	 * @return a ServerGroup
	 */
	private static ServerGroup parseServerGroup(JSONObject groupJson) {
		if(groupJson == null) {
			return null;
		}
		ServerGroup group = new ServerGroup();
		group.type = groupJson.optString("type");
		// Defaults to 0 when missing, which makes any single error trigger a switch.
		group.maxErrorCount =  groupJson.optInt("error_count");
		
		JSONArray nodes = groupJson.optJSONArray("nodes");
		if (nodes == null || nodes.length() ==0) {
			return null;
		}
		
		for (int i = 0; i < nodes.length(); i++) {
			ServerNode node = parseServerNode(nodes.optJSONObject(i));
			// A node is kept only with a non-empty domain and a positive weight. Nodes with equal
			// domain and weight are added once.
			if (node != null && (!StringUtil.isEmpty(node.domain) && node.weight > 0)
					 && !group.nodes.contains(node)) {
				group.nodes.add(node);
			}
		}
		return group;
	}
	
	/**
	 * Translate JSONObject into ServerNode
	 * @param nodeJson
	 * @return a server node
	 */
	private static ServerNode parseServerNode(JSONObject nodeJson) {
		if(nodeJson == null) {
			return null;
		}
			
		ServerNode node = new ServerNode();
		node.domain = nodeJson.optString("domain");
		try {
			// A missing or unparsable weight becomes 1. "0" or a negative value parses and is then
			// dropped by the caller.
			node.weight = Integer.parseInt((nodeJson.optString("weight")));
		} catch (Exception e) {
			node.weight = 1;
			e.printStackTrace();
		}
		return node;
	}
	
	/**
	 * Merge ServerGroups into the current ones
	 * @param list
	 */
	private static synchronized void mergeServerGroups(final HashMap<String, ServerGroup> list) {
		if(list == null || list.isEmpty()) {
			return;
		}
		
		Set<String> keySet = list.keySet();
		for(String type : keySet) {
			try {
				ServerGroup newGroup = list.get(type);
				ServerGroup oldGroup = serverGroups.get(type);
				// check if it's changed
				boolean unchanged = false;
				if (newGroup != null && oldGroup != null) {
					if (newGroup.nodes.size() == oldGroup.nodes.size()) {
						int len = newGroup.nodes.size();
						// Both lists are sorted in place by ascending weight so they can be
						// compared position by position.
						Collections.sort(newGroup.nodes);
						Collections.sort(oldGroup.nodes);
						unchanged = true;
						for (int j = 0; j < len; j++) {
							if (!isSameNode(newGroup.nodes.get(j),
									oldGroup.nodes.get(j))) {
								unchanged = false;
								break;
							}
						}
					}
				}

				// On an unchanged list the old group stays, keeping its current node and error
				// count.
				if (!unchanged && newGroup.isValid()) {
					if (oldGroup != null) {
						// carry used flags and error state of the current node over to the new group
						while (!oldGroup.nodes.isEmpty()) {
							ServerNode old = oldGroup.nodes.removeFirst();
							for (ServerNode _new : newGroup.nodes) {
								if (isSameNode(old, _new)) {
									_new.used = old.used;
									LogUtil.logVerboseInDebug(TAG, "sync used flag to : " + _new.used);
									// Error count and current node carry over only if the current
									// node survives in the new list. Otherwise currentNode stays
									// null and the next getDomain picks a fresh node.
									if (isSameNode(old, oldGroup.currentNode)) {
										newGroup.errorCount = oldGroup.errorCount;
										newGroup.currentNode = _new;
										LogUtil.logVerboseInDebug(TAG, "sync error count to : " + newGroup.errorCount);
									}
								}
							}
						}
					}
					serverGroups.put(type, newGroup);
					// getDomain chooses and marks a node here when currentNode is still null.
					saveDomain(type, newGroup);
				} else {
					LogUtil.logVerboseInDebug(TAG, "type : "+ type + "  have not changed do nothing ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Save domain according to it's type 
	 * @param type
	 * @param group
	 */
	private static void saveDomain(String type, ServerGroup group) {
		if((StringUtil.isEmpty(type)) || (group == null)) {
			return;
		}
		String domain = group.getDomain();
		if(StringUtil.isEmpty(domain)) {
			return;
		}
		LogUtil.logVerboseInDebug(TAG, "video key : " + type + "domain:  " + domain + "  process id:  " + android.os.Process.myPid());
		// This map is what getDomain and getBaseUrl read. It changes only through saveDomain.
		domainsByType.put(type, domain);
	}
	
	/**
	 * Compare between two ServerNode
	 * @param first
	 * @param second
	 * @return true if both are the same
	 */
	private static boolean isSameNode(ServerNode first, ServerNode second) {
		if(first != null && second != null) {
			return first.equals(second);
		} else {
			return false;
		}
	}
	/**
	 * Get current domain according to it's type
	 * @param type
	 * @return a domain
	 */
	public static String getDomain(String type) {
		return domainsByType.get(type);
	}
	
	/**
	 * Generates a base url according to it's type
	 * @param type
	 * @return a base url
	 */
	public static String getBaseUrl(String type) {
		String domain = domainsByType.get(type);
		if(!StringUtil.isEmpty(domain)){
			StringBuilder  sb = new StringBuilder(domain);
			if(!domain.startsWith("http://")){
				sb.insert(0, "http://");
			}
			if(!domain.endsWith("/"))  {
				sb.append("/");
			}
			return sb.toString();
		}
		// Unknown type or empty domain gives an empty string, not null.
		return "";
	}

	/**
	 * Contains the server nodes of one server type
	 * and the node currently used to generate the base url.
	 * e.g. ===> http://api.example/
	 * 
	 */
	private static final class ServerGroup {
		String type; 					// Indicates what type the group belongs to.
		int maxErrorCount; 				// The number of errors which trigger switching the server.
		LinkedList<ServerNode> nodes;  	// A number of server names;
		ServerNode currentNode; 		// The current ServerNode which was used to generate the baseUrl;
		int errorCount; 				// The accumulated number of error when requesting info via baseUrl.;
		
		ServerGroup() {
			nodes = new LinkedList<ServerNode>();
		}
		/**
		 * Get current domain, choosing a node if none is chosen yet
		 * @return a domain string
		 */
		final synchronized String getDomain() {
			// The first call for a group fixes its node until switchNode or a merge replaces it.
			if(currentNode == null) {
				currentNode = getRandomServerNode();
			}
			return currentNode.domain;
		}
		
		/**
		 * Get a random ServerNode
		 * @return a ServerNode
		 */
		private synchronized ServerNode getRandomServerNode() {
			// A single node is returned without being marked used.
			if(nodes.size() == 1) {
				LogUtil.logVerboseInDebug(TAG, "getRandomServerNode is only one node return it");
				return nodes.getFirst();
			}
			
			LinkedList<ServerNode> noUsedNodes = new LinkedList<ServerNode>();
			for(ServerNode node : nodes) {
				if(!node.used) {
					noUsedNodes.add(node);
					LogUtil.logVerboseInDebug(TAG, "add : " + node.domain + "  to noused list   weight : " + node.weight);
				}
			}
			// Once every node has been used, all flags are cleared and the pick is made from the
			// full list again.
			if(noUsedNodes.isEmpty()) {
				LogUtil.logVerboseInDebug(TAG, "all node used , reset used flag !!!!!!");
				for(ServerNode node : nodes) {
					node.used = false;
				}
				noUsedNodes = nodes;
			}
			ServerNode serverNode = pickWeightedNode(noUsedNodes);
			serverNode.used = true;
			return serverNode;
		}
		
		/**
		 * Get a weighted ServerNode
		 * @param noUsedNodes
		 * @return a ServerNode
		 */
		private synchronized ServerNode pickWeightedNode(LinkedList<ServerNode> noUsedNodes) {
			// The full list is non-empty here because only valid groups are stored.
			if(noUsedNodes == null || noUsedNodes.isEmpty()) {
				return nodes.getFirst();
			}
			
			int totalWeight = 0;
			for(ServerNode node : noUsedNodes) {
				totalWeight += node.weight;
			}
			// The value lies in [0, totalWeight); every weight is positive after parsing.
			int randomWeight = (int) (Math.random() * totalWeight);
			
			LogUtil.logVerboseInDebug(TAG, "total weight >>>>> " + totalWeight + "  random weight :  " + randomWeight);
			for(ServerNode node : noUsedNodes) {
				randomWeight -= node.weight;
				if(randomWeight < 0) {
					LogUtil.logVerboseInDebug(TAG, "get random node : " + node.domain);
					return node;
				}
			}
			return noUsedNodes.getFirst();
		}

		/**
		 * Check if it's valid 
		 * @return true if it's valid
		 */
		final boolean isValid() {
			return !StringUtil.isEmpty(type) && !nodes.isEmpty();
		}

		/**
		 * Switch to a different ServerNode
		 */
		final void switchNode() {
			try {
				currentNode = getRandomServerNode();
				// The count restarts so the new node gets the full threshold.
				errorCount = 0;
				// Publishes the new node's domain so getBaseUrl sees it.
				saveDomain(type, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A server node which consists of server name and weight factor
	 *
	 */
	private static final class ServerNode  implements Comparable {
		String domain;
		int weight;
		boolean used = false;

		@Override
		public final int compareTo(Object another) {
			ServerNode _node = (ServerNode) another;
			return (_node != null ? (this.weight - _node.weight) : 0);
		}

		@Override
		public final boolean equals(Object o) {
			if (o instanceof ServerNode) {
				ServerNode node = (ServerNode) o;
				return StringUtil.isEquals(domain, node.domain)
						&& (weight == node.weight);
			}
			return false;
		}
	}
}
