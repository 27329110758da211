/*
 * Keeps, for each server type, a weighted pool of domain nodes, and publishes the chosen node of
 * the video, tv and tv_epg types into the public static domain strings. initServerList asks
 * OnlineParamsLoader for the "serverlist_v2" config and parses a non-empty JSON array into Server
 * objects. Empty content falls back to a raw resource, but only while nothing is loaded yet.
 * refreshServerMap stores a parsed Server only when its nodes differ from the stored one, and
 * carries over used flags, error count and current node. Callers report request outcomes through
 * successOrFailed, and enough failures make a Server pick another node and republish its domain.
 */
package com.alvilin.critical.http;

import android.content.Context;
import android.os.Process;

import com.alvilin.base.R;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <strong> 所有请求调度服务器 </strong>
 */
public final class ServerList {
	private static final String TAG = "ServerList";
	/**
	 *  点播http服务器域名
	 */
	public static String VIDEO_DOMAIN = "http://gvod.tvos.com/";

	/**
	 *  直播http服务器域名
	 */
	public static String TV_DOMAIN = "http://gvod.tvos.com/";

	/**
	 * 直播Epg http请求服务器域名
	 */
	public static String TV_EPG_DOMAIN = "http://tv.tvos.com/";

	/**
	 * server map key 定义
	 */
	public static final String KEY_VIDEO_SERVER = "video_server";
	public static final String KEY_TV_SERVER = "tv_server";
	public static final String KEY_TV_EPG_SERVER = "tv_epg_server";

	/**
	 * Keyed by Server.mType. Entries are added or replaced only in refreshServerMap and are never
	 * removed.
	 */
	private static final HashMap<String, Server> SERVER_MAP = new HashMap<String, Server>();
	
	public static void initServerList() {
		OnlineParamsLoader.readParamConfig(new ParamParser("serverlist_v2", true) {

			@Override
			public final void parse(String content) {
				LogUtil.t(TAG,"setserverlist : " + content);
				// An empty online config falls back to the bundled file only on an empty map, so
				// servers that are already loaded are kept.
				if (StringUtil.isEmptyString(content)) {
					//get server list from local file
					if (SERVER_MAP.isEmpty()) { 
						// If the resource can't be read or parsed, null comes back and
						// refreshServerMap ignores it.
						refreshServerMap(getServerListFromLocalFile(ApplicationInfo.sContext));
					}
				} else {
					refreshServerMap(string2ServerList(content));
				}
			}
		});
	}
	
	public static void successOrFailed(String serverType , boolean isSuccess) {
		successOrFailed(serverType, isSuccess, null);
	}
	
	/**
	 * A null or empty requestDomain skips the domain check in Server.successOrFailed. An unknown
	 * or not-yet-loaded type is ignored.
	 */
	public static void successOrFailed(String serverType , boolean isSuccess , String requestDomain) {
		if (SERVER_MAP.containsKey(serverType)) {
			SERVER_MAP.get(serverType).successOrFailed(isSuccess, requestDomain);
		}
	}
	
	/**
	 * 去掉api最前面的"/"
	 * @param api
	 * @return
	 */
	public static String verifyApiParams(String api) {
		String reApi = "";
		if (api == null) {
			return reApi;
		}
		reApi = api;
		// Only one leading slash is removed, so "//api" becomes "/api" and "api" is returned
		// unchanged.
		if (reApi.startsWith("/")) {
			reApi = reApi.replaceFirst("/", "");
		}
		return reApi;
	}
	
 	/**
	 * 获取本地的json 文件
	 * @param context
	 * @return HashMap<String, Server>
	 */
	private static HashMap<String, Server> getServerListFromLocalFile(Context context) {
		HashMap<String,Server> serverMap = null;
		try {
			// Reads the same JSON format as the online config.
			InputStream is = context.getResources().openRawResource(R.raw.connect);
			String jsonStr = StringUtil.getStringFromInputStream(is);
			LogUtil.t(TAG, "get server from local file : " + jsonStr);
			serverMap = string2ServerList(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverMap;
	}
	
	/**
	 * 将string转换成serverlist
	 * @param content
	 * @return
	 */
	private static HashMap<String, Server> string2ServerList(String content) {
		if (StringUtil.isEmptyString(content)) {
			return null;
		}
		HashMap<String, Server> serverMap = null;
		try {
			// Expects an array of objects with "type", "error_count" and "nodes", where each node
			// has "domain" and "weight". If this constructor throws, the result stays null. A
			// later exception returns the entries collected so far.
			JSONArray jsonArray = new JSONArray(content);
			int lenth = jsonArray.length();
			serverMap = new HashMap<String, Server>();
			JSONObject jsonObject = null;
			for (int i =0  ; i < lenth ; i++) {
				jsonObject = jsonArray.optJSONObject(i);
				Server server = json2Server(jsonObject);
				// Entries with a missing type or no usable nodes are dropped. A repeated type
				// replaces the earlier entry.
				if (server != null && server.isValid()) {
					serverMap.put(server.mType, server);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverMap;
	}
	
	private static Server json2Server(JSONObject jsonObject) {
		if (jsonObject == null){ 
			return null;
		}
		Server server = new Server();
		server.mType = jsonObject.optString("type");
		// A missing error_count gives 0, so every failure reaches the limit and switches nodes.
		server.mMaxErrorCount = jsonObject.optInt("error_count");
		JSONArray jsonArray = jsonObject.optJSONArray("nodes");
		// Returns null only when the array is absent or empty. If all nodes are invalid, the
		// Server keeps an empty list and isValid rejects it later.
		if (null == jsonArray || jsonArray.length() == 0) {
			return null;
		}
		for (int i = 0 ; i < jsonArray.length() ; i++) {
			JSONObject serverNodeObj = jsonArray.optJSONObject(i);
			ServerNode node = json2ServerNode(serverNodeObj);
			// addServerNode silently drops null, invalid and duplicate nodes.
			server.addServerNode(node);
		}
		return server;
	}
	
	private static ServerNode json2ServerNode(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ServerNode node = new ServerNode();
		node.mDomain = jsonObject.optString("domain");
		// A missing weight gives 0, and isValid rejects such a node.
		node.mWeight = jsonObject.optInt("weight");
		return node;
	}
	
	private synchronized static void refreshServerMap(HashMap<String,Server> serverMap) {
		if (serverMap == null || serverMap.isEmpty()) {
			return;
		}
		Iterator<String> iter = serverMap.keySet().iterator();
		while (iter.hasNext()) {
			String type = iter.next();
			try {
				Server newServer = serverMap.get(type);
				Server oldServer = SERVER_MAP.get(type);
				//只有server发生变化且有效时才替换
				if (!isEqualsServer(newServer, oldServer) && newServer.isValid()) { 
					// initServer empties oldServer's node list while copying state, so the old
					// object is left with no nodes.
					newServer.initServer(oldServer);
					SERVER_MAP.put(type, newServer);
					// If initServer did not set a current node, getCurrentServer picks one here.
					onServerChanged(type, newServer);
				} else {
					LogUtil.t(TAG, "type : " + type + "  have not changed do nothing ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void onServerChanged(String type , Server server) {
		if (StringUtil.isEmptyString(type) || server == null) {
			return;
		}
		String serverDomain = server.getCurrentServer();
		if (StringUtil.isEmptyString(serverDomain)) {
			return;
		}
		serverDomain = verifyDomain(serverDomain);
		if (KEY_VIDEO_SERVER.equals(type)) {
			LogUtil.t(TAG, "video domain:  " + serverDomain + "  process id:  " + Process.myPid());
			VIDEO_DOMAIN = serverDomain;
		} else {
			// Other types stay in SERVER_MAP for failure tracking but have no published domain
			// field.
			if (KEY_TV_SERVER.equals(type)) {
				TV_DOMAIN = serverDomain;
				LogUtil.t(TAG, "change tv domain to : " + serverDomain + "  process id: " + Process.myPid());
			} else if (KEY_TV_EPG_SERVER.equals(type)) {
				TV_EPG_DOMAIN = serverDomain;
				LogUtil.t(TAG, "change epg domain to : " + serverDomain + "  process id : "  + Process.myPid());
			} 
		}
	}
	
	private static String verifyDomain(String domain) {
		StringBuilder builder = new StringBuilder(domain);
		if (!domain.startsWith("http://")) {
			builder.insert(0, "http://");
		}
		if (!domain.endsWith("/")) {
			builder.append("/");
		}
		return builder.toString();
	}
	private static boolean isEqualsServer(Server server1 , Server server2) {
		if (server1 == null || server2 == null) {
			return false;
		}
		// Node lists must match in size and then pairwise after sorting by weight. The sort
		// reorders both stored lists in place.
		int nodeSize = server1.mNodeList.size();
		if (nodeSize != server2.mNodeList.size()) {
			return false;
		}
		//同时对两个list排序
		Collections.sort(server1.mNodeList);
		Collections.sort(server2.mNodeList);
		for (int index = 0 ; index < nodeSize ; index ++) {
			if (!isEqualsServerNode(server1.mNodeList.get(index),
					server2.mNodeList.get(index))) {
				return false;
			}
		}
		return true;
	}
	private static boolean isEqualsServerNode(ServerNode node1 , ServerNode node2) {
		if (node1 == null || node2 == null) {
			return false;
		}
		return node1.equals(node2);
	}
	
	/**
	 * Server json 对应对象
	 *
	 */
	private static class Server {
		String mType;
		int mMaxErrorCount;
		int mErrorCount;
		/**
		 * Null until getCurrentServer picks a node or initServer copies one from the old server.
		 */
		ServerNode mCurrServerNode;
		/**
		 * 注意  此node list 不是线程安全
		 */
		LinkedList<ServerNode> mNodeList = new LinkedList<ServerNode>();
		
		synchronized String getCurrentServer() {
			if (mCurrServerNode == null) {
				mCurrServerNode = getRandomServerNode();
			}
			return mCurrServerNode.mDomain;
		}
		
		/**
		 * A single node is returned without being marked used. With several nodes, the pick is
		 * weighted among unused nodes. Once every node has been used, the flags are cleared and
		 * all nodes compete again. For example, with A and B already used among A, B and C, C is
		 * chosen.
		 */
		synchronized ServerNode getRandomServerNode() {
			ServerNode node = null;
			if (mNodeList.size() == 1) {
				LogUtil.t(TAG,"getRandomServerNode is only one node return it");
				node = mNodeList.getFirst();
			} else {
				LinkedList<ServerNode> noUsedList = new LinkedList<ServerNode>();
				//找到所有没有用过的node
				for (ServerNode tmpNode : mNodeList) {
					if (!tmpNode.mUsed) {
						noUsedList.add(tmpNode);
						LogUtil.t(TAG, "add : " + tmpNode.mDomain + "  to noused list   weight : "+ tmpNode.mWeight);
					} 
				}
				//如果所有node都用过，则重置used标记
				if (noUsedList.isEmpty()) {
					LogUtil.t(TAG, "all node used , reset used flag !!!!!!");
					Iterator<ServerNode> serverNodeIter = mNodeList.iterator();
					while (serverNodeIter.hasNext()) {
						serverNodeIter.next().mUsed = false;
					}
					node = getRandomServerNode(mNodeList);
				} else {
					node = getRandomServerNode(noUsedList);
				}
				//标记为已用
				node.mUsed = true;
			}
			return node;
		}
		
		synchronized ServerNode getRandomServerNode(LinkedList<ServerNode> nodeList) {
			if (nodeList == null || nodeList.isEmpty()) {
				// With nothing to choose from, the first node of the whole pool is used.
				return mNodeList.getFirst();
			}
			ServerNode randomNode = null;
			int totalWeight = 0;
			for (ServerNode node : nodeList ) {
				totalWeight += node.mWeight;
			}
			// Draws a number below the total weight, then subtracts node weights in list order.
			// The first node that brings the remainder to zero or below is returned.
			int randomNum = (int)(Math.random() * totalWeight);
			LogUtil.t(TAG, "total weight >>>>> " + totalWeight + "  random weight :  " + randomNum);
			Iterator<ServerNode> iter = nodeList.iterator();
			while (iter.hasNext()) {
				randomNode = iter.next();
				randomNum -= randomNode.mWeight;
				if (randomNum <= 0) {
					LogUtil.t(TAG, "get random node : " + randomNode.mDomain);
					return randomNode;
				}
			}
			return nodeList.getFirst();
		}
		
		boolean isValid() {
			return !StringUtil.isEmptyString(mType) && !mNodeList.isEmpty();
		}
		
		void successOrFailed(boolean isSuccess , String requestDomain) {
			if (mCurrServerNode == null) {
				LogUtil.t(TAG,"current server node not inited just do nothing..");
				return;
			}
			if (!StringUtil.isEmptyString(requestDomain) 
					&& !requestDomain.contains(mCurrServerNode.mDomain)) {
				LogUtil.t(TAG, "current server not contains node : " + requestDomain);
				return;
			}
			if (isSuccess) {
				// One success clears the count, so only consecutive failures lead to a switch.
				this.mErrorCount = 0;
			} else {
				this.mErrorCount += 1;
				LogUtil.t(TAG, "error count : " + this.mErrorCount + "  maxErrorCount: " + mMaxErrorCount);
				// With error_count 3, the third consecutive failure switches nodes and resets the
				// count.
				if (this.mErrorCount >= mMaxErrorCount) {
					switchServerNode();
				} 
			}
		}
		
		void switchServerNode() {
			try {
				mCurrServerNode = getRandomServerNode();
				mErrorCount = 0;
				// Publishes the new node's domain to the matching static field.
				onServerChanged(this.mType, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		void addServerNode(ServerNode node) {
			if (node == null || !node.isValid()) {
				return;
			}
			//包含就不加入
			if (mNodeList.contains(node)) { 
				return;
			}
			mNodeList.add(node);
		}
		
		/**
		 * 从from中复制used字段 ， 并且根据当前server err count
		 * 初始化server
		 * @param from
		 */
		void initServer(Server from) { 
			if (from == null) {
				return;
			}
			// For each old node, finds the equal new node and copies its used flag. If the old
			// node was current, the new Server takes that node and its error count.
			LinkedList<ServerNode> linkedList = from.mNodeList;
			while (!linkedList.isEmpty()) {
				ServerNode needCopyNode = linkedList.removeFirst();
				for (ServerNode tmpNode : mNodeList) {
					if (isEqualsServerNode(needCopyNode, tmpNode)) {
						tmpNode.mUsed = needCopyNode.mUsed;
						LogUtil.t(TAG, "sync used flag to : " + tmpNode.mUsed);
						//判断是否是当前服务器
						if (isEqualsServerNode(needCopyNode, from.mCurrServerNode)) {
							this.mErrorCount = from.mErrorCount;
							this.mCurrServerNode = tmpNode;
							LogUtil.t(TAG, "sync error count to : " + this.mErrorCount);
						}
					}
				}
			}
		}
	}

	/**
	 * Server Node json 对应对象
	 *
	 */
	private static class ServerNode implements Comparable<ServerNode> {
		String mDomain;
		int mWeight;
		boolean mUsed = false;
		/**
		 * A node is valid only if it has a non-empty domain and a weight of at least 1.
		 */
		boolean isValid() {
			return !StringUtil.isEmptyString(mDomain) && mWeight > 0;
		}
		
		@Override
		public int compareTo(ServerNode another) {
			if (another != null) {
				// Sorts by ascending weight. A null argument compares as equal.
				return this.mWeight - another.mWeight;
			}
			return 0;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof ServerNode) {
				ServerNode toCompare = (ServerNode)o;
				// Two nodes are equal only when both domain and weight match.
				return (StringUtil.isEqualsString(this.mDomain, toCompare.mDomain) && this.mWeight == toCompare.mWeight);
			}
			return false;
		} 
	}
}
