// Stands in for the projection SDK's JCE struct ReportTVVolumeRequest: the TV's volume report, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ReportTVVolumeRequest extends JceStruct {
    public int iVolumeData;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iVolumeData, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iVolumeData = is.read(iVolumeData, 0, false);
    }
}
