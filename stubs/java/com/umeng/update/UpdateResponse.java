// Stands in for the Umeng update SDK's answer: the offered version and its change log.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
