// Stands in for the projection SDK's JCE struct ResponseHead: the head of a pushed frame, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ResponseHead extends JceStruct {
    public int cmdId;
    public int errCode;
    public long timestamp;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(cmdId, 0);
        os.write(errCode, 1);
        os.write(timestamp, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        cmdId = is.read(cmdId, 0, false);
        errCode = is.read(errCode, 1, false);
        timestamp = is.read(timestamp, 2, false);
    }
}
