// Stands in for the projection SDK's JCE struct ClarityMap: one definition: its name and value, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ClarityMap extends JceStruct {
    public String clarityname;
    public String clarityvalue;

    @Override
    public void writeTo(JceOutputStream os) {
        if (clarityname != null) {
            os.write(clarityname, 0);
        }
        if (clarityvalue != null) {
            os.write(clarityvalue, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        clarityname = is.readString(0, false);
        clarityvalue = is.readString(1, false);
    }
}
