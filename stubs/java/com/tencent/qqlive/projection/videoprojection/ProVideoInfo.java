// Stands in for the projection SDK's JCE struct ProVideoInfo: the video a phone projects, and its play state, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class ProVideoInfo extends JceStruct {
    public int playStatus;
    public String cid;
    public String vid;
    public String lid;
    public String pid;
    public long offset;
    public long alltime;
    public String clarity;
    public String vid_title;
    public String cid_title;
    public String pid_title;
    public ArrayList<Integer> playright;
    public String fromplatform;
    public String videoinfo;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(playStatus, 0);
        if (cid != null) {
            os.write(cid, 1);
        }
        if (vid != null) {
            os.write(vid, 2);
        }
        if (lid != null) {
            os.write(lid, 3);
        }
        if (pid != null) {
            os.write(pid, 4);
        }
        os.write(offset, 5);
        os.write(alltime, 6);
        if (clarity != null) {
            os.write(clarity, 7);
        }
        if (vid_title != null) {
            os.write(vid_title, 8);
        }
        if (cid_title != null) {
            os.write(cid_title, 9);
        }
        if (pid_title != null) {
            os.write(pid_title, 10);
        }
        if (playright != null) {
            os.write(playright, 11);
        }
        if (fromplatform != null) {
            os.write(fromplatform, 12);
        }
        if (videoinfo != null) {
            os.write(videoinfo, 13);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        playStatus = is.read(playStatus, 0, false);
        cid = is.readString(1, false);
        vid = is.readString(2, false);
        lid = is.readString(3, false);
        pid = is.readString(4, false);
        offset = is.read(offset, 5, false);
        alltime = is.read(alltime, 6, false);
        clarity = is.readString(7, false);
        vid_title = is.readString(8, false);
        cid_title = is.readString(9, false);
        pid_title = is.readString(10, false);
        ArrayList<Integer> playrightProto = new ArrayList<Integer>();
        playrightProto.add(0);
        @SuppressWarnings("unchecked")
        ArrayList<Integer> playrightRead = (ArrayList<Integer>) is.read((Object) playrightProto, 11, false);
        playright = playrightRead;
        fromplatform = is.readString(12, false);
        videoinfo = is.readString(13, false);
    }
}
