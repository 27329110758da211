// Stands in for the projection SDK's JCE struct ClarityData: the definitions of a video, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class ClarityData extends JceStruct {
    public String cid;
    public String vid;
    public String lid;
    public String pid;
    public long alltime;
    public ArrayList<ClarityMap> vecclarity;

    @Override
    public void writeTo(JceOutputStream os) {
        if (cid != null) {
            os.write(cid, 0);
        }
        if (vid != null) {
            os.write(vid, 1);
        }
        if (lid != null) {
            os.write(lid, 2);
        }
        if (pid != null) {
            os.write(pid, 3);
        }
        os.write(alltime, 4);
        if (vecclarity != null) {
            os.write(vecclarity, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        cid = is.readString(0, false);
        vid = is.readString(1, false);
        lid = is.readString(2, false);
        pid = is.readString(3, false);
        alltime = is.read(alltime, 4, false);
        ArrayList<ClarityMap> vecclarityProto = new ArrayList<ClarityMap>();
        vecclarityProto.add(new ClarityMap());
        @SuppressWarnings("unchecked")
        ArrayList<ClarityMap> vecclarityRead = (ArrayList<ClarityMap>) is.read((Object) vecclarityProto, 5, false);
        vecclarity = vecclarityRead;
    }
}
