// Stands in for the projection SDK's JCE struct TVInfo: the TV's identity sent with each projection request, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class TVInfo extends JceStruct {
    public String tvGuid;
    public String qua;
    public String tvName;
    public int platform;
    public String extInfo;

    public TVInfo() {
    }

    public TVInfo(String tvGuid, String qua, String tvName, int platform, String extInfo) {
        this.tvGuid = tvGuid;
        this.qua = qua;
        this.tvName = tvName;
        this.platform = platform;
        this.extInfo = extInfo;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (tvGuid != null) {
            os.write(tvGuid, 0);
        }
        if (qua != null) {
            os.write(qua, 1);
        }
        if (tvName != null) {
            os.write(tvName, 2);
        }
        os.write(platform, 3);
        if (extInfo != null) {
            os.write(extInfo, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tvGuid = is.readString(0, false);
        qua = is.readString(1, false);
        tvName = is.readString(2, false);
        platform = is.read(platform, 3, false);
        extInfo = is.readString(4, false);
    }
}
