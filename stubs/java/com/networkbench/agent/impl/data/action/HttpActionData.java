// Stands in for the APM SDK's data of one HTTP request (not in the tree): its URL and status, as
// network trace segments carry it.
package com.networkbench.agent.impl.data.action;

public final class HttpActionData {
    private final String url;
    private final int statusCode;

    public HttpActionData(String url, int statusCode) {
        this.url = url;
        this.statusCode = statusCode;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
