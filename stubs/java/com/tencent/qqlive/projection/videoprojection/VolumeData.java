// Stands in for the projection SDK's JCE struct VolumeData: a pushed volume change, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class VolumeData extends JceStruct {
    public long seq;
    public int iVolumeData;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(seq, 0);
        os.write(iVolumeData, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        seq = is.read(seq, 0, false);
        iVolumeData = is.read(iVolumeData, 1, false);
    }
}
