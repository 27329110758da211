// Stands in for the projection SDK's JCE struct TvStatusReportRequest: the TV's play-state report, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class TvStatusReportRequest extends JceStruct {
    public ProVideoInfo stProVideoInfo;

    @Override
    public void writeTo(JceOutputStream os) {
        if (stProVideoInfo != null) {
            os.write(stProVideoInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stProVideoInfo = is.read(new ProVideoInfo(), 0, false);
    }
}
