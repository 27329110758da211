// Stands in for the projection SDK's JCE struct PushClarityData: a pushed definition change, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class PushClarityData extends JceStruct {
    public long seq;
    public ClarityData stClarityData;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(seq, 0);
        if (stClarityData != null) {
            os.write(stClarityData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        seq = is.read(seq, 0, false);
        stClarityData = is.read(new ClarityData(), 1, false);
    }
}
