// Stands in for the projection SDK's JCE struct PhoneLoginToken: a bound phone's sign-in token carried with each report, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class PhoneLoginToken extends JceStruct {
    public String openid;
    public String accesstoken;
    public long uin;
    public int longinflag;

    @Override
    public void writeTo(JceOutputStream os) {
        if (openid != null) {
            os.write(openid, 0);
        }
        if (accesstoken != null) {
            os.write(accesstoken, 1);
        }
        os.write(uin, 2);
        os.write(longinflag, 3);
    }

    @Override
    public void readFrom(JceInputStream is) {
        openid = is.readString(0, false);
        accesstoken = is.readString(1, false);
        uin = is.read(uin, 2, false);
        longinflag = is.read(longinflag, 3, false);
    }
}
