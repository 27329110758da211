// Stands in for the projection SDK's JCE struct Push2TVData: a pushed play command, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class Push2TVData extends JceStruct {
    public long seq;
    public int playAction;
    public ProVideoInfo stProVideoInfo;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(seq, 0);
        os.write(playAction, 1);
        if (stProVideoInfo != null) {
            os.write(stProVideoInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        seq = is.read(seq, 0, false);
        playAction = is.read(playAction, 1, false);
        stProVideoInfo = is.read(new ProVideoInfo(), 2, false);
    }
}
