package com.tencent.oma.push.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.oma.push.command.ipSetJce.getIpSetResponse;
import com.tencent.oma.push.command.message.CommandMessage;
import com.tencent.oma.push.command.message.CommandPushMessage;
import com.tencent.oma.push.command.message.IpFetchResponse;
import com.tencent.oma.push.command.message.PushAckResponse;
import com.tencent.oma.push.command.message.QmfMessageHeader;
import com.tencent.oma.push.command.message.RegisterResponse;
import com.tencent.oma.push.command.regJce.registerRequest;
import com.tencent.oma.push.command.regJce.registerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommandMessageTest {

    /** A server frame: header, JCE body; returns the message the connection would make of it. */
    private static CommandMessage receive(int cmd, byte[] body) throws Exception {
        QmfMessageHeader h = new QmfMessageHeader();
        QmfMessageHeader.setWithConfig(h);
        h.setCmd((short) cmd);
        h.setSeq(42L);
        h.setLen(QmfMessageHeader.HEADER_LENGTH + body.length + 1);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        h.sink(new DataOutputStream(bos));
        bos.write(body);
        ByteBuffer frame = ByteBuffer.wrap(bos.toByteArray());
        QmfMessageHeader read = QmfMessageHeader.of(frame);
        assertEquals(QmfMessageHeader.HEADER_LENGTH, frame.position());
        return CommandMessage.deserializeResponse(read, frame.slice());
    }

    private static byte[] jce(com.qq.taf.jce.JceStruct s) {
        JceOutputStream os = new JceOutputStream();
        s.writeTo(os);
        return os.toByteArray();
    }

    @Test
    public void serverRepliesAreDecodedByCommand() throws Exception {
        IpFetchResponse ips = (IpFetchResponse) receive(0xEF04,
                jce(new getIpSetResponse(0, new ArrayList<String>(Arrays.asList("push1.example", "push2.example")))));
        assertEquals(0, ips.getCode());
        assertEquals(Arrays.asList("push1.example", "push2.example"), ips.getIps());
        assertEquals(42L, ips.getSeq());

        RegisterResponse reg = (RegisterResponse) receive(0xEF01, jce(new registerResponse(7)));
        assertEquals(7, reg.getCode());

        CommandPushMessage push = (CommandPushMessage) receive(0xEF05, "payload".getBytes("UTF-8"));
        assertEquals(0xEF05, push.getCmd() & 0xFFFF);

        // ACK and unknown commands make no message
        assertNull(receive(0xEF03, new byte[0]));
        assertNull(receive(0x1234, new byte[0]));
    }

    @Test
    public void requestsCarryHeaderLengthBodyAndEndMark() throws Exception {
        CommandConfig.setDeviceId("0123456789abcdef0123456789abcdef-too-long");
        CommandConfig.setAppVer("1.2");
        byte[] ack = new PushAckResponse(99L).toBytes();
        ByteBuffer b = ByteBuffer.wrap(ack);
        QmfMessageHeader h = QmfMessageHeader.of(b);
        assertEquals(ack.length, h.getLen());
        assertEquals(0xEF03, h.getCmd() & 0xFFFF);
        assertEquals(99L, h.getSeq());
        assertEquals("0123456789abcdef0123456789abcdef", new String(h.getGuid(), "UTF-8"));
        assertArrayEquals(new byte[]{'1', '.', '2', 0, 0, 0, 0, 0, 0, 0}, h.getAppVer());
        assertEquals(3, ack[ack.length - 1]);

        // the register body round-trips; optional fields left null are not written
        registerRequest r = new registerRequest("guid", "10001", "wifi", "7", null, null);
        registerRequest back = new registerRequest();
        back.readFrom(new com.qq.taf.jce.JceInputStream(jce(r)));
        assertEquals("guid", back.guid);
        assertEquals("7", back.bid);
        assertNull(back.appVer);
        assertTrue(new registerRequest("guid", "10001", "wifi", "7", null, null).equals(r));
    }
}
