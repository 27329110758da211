// Stands in for the projection SDK's JCE struct BarrageLockData: a pushed comment-overlay switch, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class BarrageLockData extends JceStruct {
    public long seq;
    public int iLock;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(seq, 0);
        os.write(iLock, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        seq = is.read(seq, 0, false);
        iLock = is.read(iLock, 1, false);
    }
}
