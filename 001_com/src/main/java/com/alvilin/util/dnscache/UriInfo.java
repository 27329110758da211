/*
 * Pairs a URL rewritten to an IP with the host name to send in the Host header. An empty host
 * means no header is needed.
 */
package com.alvilin.util.dnscache;

public class UriInfo {
	public String url = null;
	public String host = "";

	public UriInfo(String url, String host) {
		this.url = url;
		this.host = host;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("host = ").append(this.host);
		sb.append("  url = ").append(this.url);
		return sb.toString();
	}
}
