// Stands in for the projection SDK's request callback: the request, its error code (0 = done) and
// the answer.
package com.tencent.qqlive.projection.http;

import com.qq.taf.jce.JceStruct;

public interface IPostProtocolListener {
    void onPostProtocolRequestFinish(int taskid, int errCode, JceStruct request, JceStruct response);
}
