// Stands in for the projection SDK's JCE struct BarrageMsgData: a pushed overlay comment, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class BarrageMsgData extends JceStruct {
    public long seq;
    public String sBarrageMsg;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(seq, 0);
        if (sBarrageMsg != null) {
            os.write(sBarrageMsg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        seq = is.read(seq, 0, false);
        sBarrageMsg = is.readString(1, false);
    }
}
