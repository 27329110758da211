// Stands in for the Tencent push SDK's register request, sent first on each socket connection.
// Payload, big-endian: business id (short), device id, user id (long), app version, network class
// (byte), OMG id and push switch; the texts as DataOutputStream.writeUTF writes them.
package com.tencent.oma.push.message;

import java.io.DataOutputStream;
import java.io.IOException;

public class RegisterRequestEx extends PushMessage {
    private final short bizType;
    private final String devId;
    private final long userId;
    private final String appVersion;
    private final int netState;
    private final String omgId;
    private final String pushSwitch;

    private RegisterRequestEx(MessageBuilder b) {
        super(REGISTER);
        bizType = b.bizType;
        devId = b.devId;
        userId = b.userId;
        appVersion = b.appVersion;
        netState = b.netState;
        omgId = b.omgId;
        pushSwitch = b.pushSwitch;
    }

    @Override
    protected void writePayload(DataOutputStream out) throws IOException {
        out.writeShort(bizType);
        out.writeUTF(devId);
        out.writeLong(userId);
        out.writeUTF(appVersion);
        out.writeByte(netState);
        out.writeUTF(omgId);
        out.writeUTF(pushSwitch);
    }

    @Override
    public String toString() {
        return "RegisterRequestEx{bizType=" + bizType + ", devId=" + devId + ", userId=" + userId
                + ", appVersion=" + appVersion + ", netState=" + netState + ", omgId=" + omgId
                + ", pushSwitch=" + pushSwitch + '}';
    }

    public static class MessageBuilder {
        private short bizType;
        private String devId = "";
        private long userId;
        private String appVersion = "";
        private int netState;
        private String omgId = "";
        private String pushSwitch = "";

        public MessageBuilder bizType(short bizType) {
            this.bizType = bizType;
            return this;
        }

        public MessageBuilder devId(String devId) {
            this.devId = devId == null ? "" : devId;
            return this;
        }

        public MessageBuilder userId(long userId) {
            this.userId = userId;
            return this;
        }

        public MessageBuilder appVersion(String appVersion) {
            this.appVersion = appVersion == null ? "" : appVersion;
            return this;
        }

        public MessageBuilder netState(int netState) {
            this.netState = netState;
            return this;
        }

        public MessageBuilder omgId(String omgId) {
            this.omgId = omgId == null ? "" : omgId;
            return this;
        }

        public MessageBuilder pushSwitch(String pushSwitch) {
            this.pushSwitch = pushSwitch == null ? "" : pushSwitch;
            return this;
        }

        public RegisterRequestEx build() {
            return new RegisterRequestEx(this);
        }
    }
}
