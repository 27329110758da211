// Stands in for the projection SDK's frame decoder: a pushed frame and its body are JCE structs;
// bytes that do not decode give null.
package com.tencent.qqlive.projection.http;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqlive.projection.ProjectionLog;
import com.tencent.qqlive.projection.videoprojection.Push2TVResponse;
import com.tencent.qqlive.projection.videoprojection.ResponseCommand;

public class ProtocolPackage {
    public static ResponseCommand unpackageResponse(byte[] bytes) {
        return decode(bytes, new ResponseCommand());
    }

    public static Push2TVResponse readPush2TvResponse(byte[] body) {
        return decode(body, new Push2TVResponse());
    }

    private static <T extends JceStruct> T decode(byte[] bytes, T struct) {
        if (bytes == null) {
            return null;
        }
        try {
            struct.readFrom(new JceInputStream(bytes));
            return struct;
        } catch (RuntimeException e) {
            ProjectionLog.e("ProtocolPackage", "undecodable frame: " + e);
            return null;
        }
    }
}
