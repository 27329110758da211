// Stands in for the projection SDK's JCE struct TvBindPhoneInfo: a phone bound to this TV, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class TvBindPhoneInfo extends JceStruct {
    public String phoneGuid;
    public String phoneName;
    public String qqNick;
    public String qPic;
    public String openid;
    public String accesstoken;
    public long uin;
    public int longinflag;
    public boolean isVip;
    public int vipFlag;
    public String phoneQua;

    @Override
    public void writeTo(JceOutputStream os) {
        if (phoneGuid != null) {
            os.write(phoneGuid, 0);
        }
        if (phoneName != null) {
            os.write(phoneName, 1);
        }
        if (qqNick != null) {
            os.write(qqNick, 2);
        }
        if (qPic != null) {
            os.write(qPic, 3);
        }
        if (openid != null) {
            os.write(openid, 4);
        }
        if (accesstoken != null) {
            os.write(accesstoken, 5);
        }
        os.write(uin, 6);
        os.write(longinflag, 7);
        os.write(isVip, 8);
        os.write(vipFlag, 9);
        if (phoneQua != null) {
            os.write(phoneQua, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        phoneGuid = is.readString(0, false);
        phoneName = is.readString(1, false);
        qqNick = is.readString(2, false);
        qPic = is.readString(3, false);
        openid = is.readString(4, false);
        accesstoken = is.readString(5, false);
        uin = is.read(uin, 6, false);
        longinflag = is.read(longinflag, 7, false);
        isVip = is.read(isVip, 8, false);
        vipFlag = is.read(vipFlag, 9, false);
        phoneQua = is.readString(10, false);
    }

    /** The Q-UA of the bound phone, sent with its reports. */
    public String toPhoneQUA() {
        return phoneQua == null ? "" : phoneQua;
    }

    public PhoneLoginToken toPhoneLoginToken() {
        PhoneLoginToken token = new PhoneLoginToken();
        token.openid = openid;
        token.accesstoken = accesstoken;
        token.uin = uin;
        token.longinflag = longinflag;
        return token;
    }
}
