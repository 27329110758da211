// Stands in for the projection SDK's JCE struct Push2TVResponse: one push to the TV and everything it carries, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public class Push2TVResponse extends JceStruct {
    public int errCode;
    public int platform;
    public TvBindPhoneInfo stTvBindPhoneInfo;
    public ArrayList<Push2TvNotify> vecPush2TvNotify;
    public ArrayList<Push2TVData> vecPush2TVData;
    public ArrayList<PushClarityData> vecPushClarityData;
    public ArrayList<VolumeData> vecVolumeData;
    public ArrayList<BarrageLockData> vecBarrageLockData;
    public ArrayList<BarrageMsgData> vecBarrageMsgData;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(errCode, 0);
        os.write(platform, 1);
        if (stTvBindPhoneInfo != null) {
            os.write(stTvBindPhoneInfo, 2);
        }
        if (vecPush2TvNotify != null) {
            os.write(vecPush2TvNotify, 3);
        }
        if (vecPush2TVData != null) {
            os.write(vecPush2TVData, 4);
        }
        if (vecPushClarityData != null) {
            os.write(vecPushClarityData, 5);
        }
        if (vecVolumeData != null) {
            os.write(vecVolumeData, 6);
        }
        if (vecBarrageLockData != null) {
            os.write(vecBarrageLockData, 7);
        }
        if (vecBarrageMsgData != null) {
            os.write(vecBarrageMsgData, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        errCode = is.read(errCode, 0, false);
        platform = is.read(platform, 1, false);
        stTvBindPhoneInfo = is.read(new TvBindPhoneInfo(), 2, false);
        ArrayList<Push2TvNotify> vecPush2TvNotifyProto = new ArrayList<Push2TvNotify>();
        vecPush2TvNotifyProto.add(new Push2TvNotify());
        @SuppressWarnings("unchecked")
        ArrayList<Push2TvNotify> vecPush2TvNotifyRead = (ArrayList<Push2TvNotify>) is.read((Object) vecPush2TvNotifyProto, 3, false);
        vecPush2TvNotify = vecPush2TvNotifyRead;
        ArrayList<Push2TVData> vecPush2TVDataProto = new ArrayList<Push2TVData>();
        vecPush2TVDataProto.add(new Push2TVData());
        @SuppressWarnings("unchecked")
        ArrayList<Push2TVData> vecPush2TVDataRead = (ArrayList<Push2TVData>) is.read((Object) vecPush2TVDataProto, 4, false);
        vecPush2TVData = vecPush2TVDataRead;
        ArrayList<PushClarityData> vecPushClarityDataProto = new ArrayList<PushClarityData>();
        vecPushClarityDataProto.add(new PushClarityData());
        @SuppressWarnings("unchecked")
        ArrayList<PushClarityData> vecPushClarityDataRead = (ArrayList<PushClarityData>) is.read((Object) vecPushClarityDataProto, 5, false);
        vecPushClarityData = vecPushClarityDataRead;
        ArrayList<VolumeData> vecVolumeDataProto = new ArrayList<VolumeData>();
        vecVolumeDataProto.add(new VolumeData());
        @SuppressWarnings("unchecked")
        ArrayList<VolumeData> vecVolumeDataRead = (ArrayList<VolumeData>) is.read((Object) vecVolumeDataProto, 6, false);
        vecVolumeData = vecVolumeDataRead;
        ArrayList<BarrageLockData> vecBarrageLockDataProto = new ArrayList<BarrageLockData>();
        vecBarrageLockDataProto.add(new BarrageLockData());
        @SuppressWarnings("unchecked")
        ArrayList<BarrageLockData> vecBarrageLockDataRead = (ArrayList<BarrageLockData>) is.read((Object) vecBarrageLockDataProto, 7, false);
        vecBarrageLockData = vecBarrageLockDataRead;
        ArrayList<BarrageMsgData> vecBarrageMsgDataProto = new ArrayList<BarrageMsgData>();
        vecBarrageMsgDataProto.add(new BarrageMsgData());
        @SuppressWarnings("unchecked")
        ArrayList<BarrageMsgData> vecBarrageMsgDataRead = (ArrayList<BarrageMsgData>) is.read((Object) vecBarrageMsgDataProto, 8, false);
        vecBarrageMsgData = vecBarrageMsgDataRead;
    }
}
