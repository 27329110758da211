// Stands in for the projection SDK's JCE struct Push2TvNotify: a pushed bind (1) or unbind (2) of a phone, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class Push2TvNotify extends JceStruct {
    public long seq;
    public int bindflag;
    public TvBindPhoneInfo stTvBindPhoneInfo;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(seq, 0);
        os.write(bindflag, 1);
        if (stTvBindPhoneInfo != null) {
            os.write(stTvBindPhoneInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        seq = is.read(seq, 0, false);
        bindflag = is.read(bindflag, 1, false);
        stTvBindPhoneInfo = is.read(new TvBindPhoneInfo(), 2, false);
    }
}
