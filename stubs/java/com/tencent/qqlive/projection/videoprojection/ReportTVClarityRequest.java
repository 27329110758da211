// Stands in for the projection SDK's JCE struct ReportTVClarityRequest: the TV's definition report, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ReportTVClarityRequest extends JceStruct {
    public ClarityData stClarityData;

    @Override
    public void writeTo(JceOutputStream os) {
        if (stClarityData != null) {
            os.write(stClarityData, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        stClarityData = is.read(new ClarityData(), 0, false);
    }
}
