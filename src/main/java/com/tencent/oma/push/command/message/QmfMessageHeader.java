/*
 * Models the fixed binary header in front of every frame on the push connection. sink writes the
 * fields in a fixed order through DataOutputStream, and of reads them back in the same order from
 * a ByteBuffer. setWithConfig fills the identity fields from CommandConfig, padding the device id
 * and app version into fixed-width arrays. Each frame ends with EOF_MARK after its body.
 */
package com.tencent.oma.push.command.message;

import com.tencent.oma.push.command.CommandConfig;
import com.tencent.oma.push.util.Objects;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class QmfMessageHeader {
	public static final int MAGIC_NUMBER = 19;
	public static final int VERSION_NUMBER = 1;

	public static final int EOF_MARK = 3;

	/**
	 * Sum of the fixed fields: 1+4+2+2+2+2+8+4+4+8+32+1+10+1+2+2+4 = 89; this holds only while
	 * encTokenLen and reserveLen are zero.
	 */
	public static final int HEADER_LENGTH = 89;

	private byte magic;
	/**
	 * Whole frame length: header, body and end mark.
	 */
	private int len;
	private short version;
	private short cmd;
	private short businessCmd;
	private short retVal;
	private long seq;
	private int flag;
	private int appid;
	private long uin;
	private byte[] guid;
	private byte platform;
	private byte[] appVer;
	private byte enc;
	private int encTokenLen;
	private byte[] encToken;
	private int reserveLen;
	private byte[] reserve;
	private int compactedLen;

	/**
	 * cmd, len, appid, uin, guid and appVer are left unset here; guid and appVer stay null, and
	 * sink cannot write null arrays.
	 */
	public QmfMessageHeader() {

		magic = MAGIC_NUMBER;
		version = VERSION_NUMBER;
		businessCmd = 0;
		retVal = 0;
		seq = 0;
		flag = 0;

		platform = 0;
		enc = 0;
		encTokenLen = 0;
		reserveLen = 0;
		compactedLen = 0;
	}

	public byte getMagic() {
		return magic;
	}

	public int getLen() {
		return len;
	}

	public short getVersion() {
		return version;
	}

	public short getCmd() {
		return cmd;
	}

	public short getBusinessCmd() {
		return businessCmd;
	}

	public short getRetVal() {
		return retVal;
	}

	public long getSeq() {
		return seq;
	}

	public int getFlag() {
		return flag;
	}

	public int getAppid() {
		return appid;
	}

	public long getUin() {
		return uin;
	}

	public byte[] getGuid() {
		return guid;
	}

	public byte getPlatform() {
		return platform;
	}

	public byte[] getAppVer() {
		return appVer;
	}

	public byte getEnc() {
		return enc;
	}

	public void setCmd(short cmd) {
		this.cmd = cmd;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public void setGuid(byte[] guid) {
		this.guid = guid;
	}

	public void setPlatform(byte platform) {
		this.platform = platform;
	}

	public void setAppVer(byte[] appVer) {
		this.appVer = appVer;
	}

	public static void setWithConfig(QmfMessageHeader header) {
		header.appid = Integer.valueOf(CommandConfig.getBid());
		header.uin = Long.valueOf(CommandConfig.getUin());
		// The device id's UTF-8 bytes go into a zero-filled 32-byte array: shorter ids are padded
		// and longer ones are cut to their first 32 bytes.
		byte[] g = CommandConfig.getDeviceId().getBytes(Charset.forName("UTF-8"));
		header.guid = new byte[32];
		for (int i = 0; i < Math.min(g.length, header.guid.length); i++) {
			header.guid[i] = g[i];
		}
		byte[] av = CommandConfig.getAppVer().getBytes(Charset.forName("UTF-8"));
		// Same for the app version in 10 bytes, e.g. "1.2.3" fills 5 bytes and leaves 5 zeros.
		header.appVer = new byte[10];
		for (int i = 0; i < Math.min(av.length, header.appVer.length); i++) {
			header.appVer[i] = av[i];
		}
	}

	public void sink(DataOutputStream dos) throws IOException {
		dos.writeByte(magic);
		dos.writeInt(len);
		dos.writeShort(version);
		dos.writeShort(cmd);
		dos.writeShort(businessCmd);
		dos.writeShort(retVal);
		dos.writeLong(seq);
		dos.writeInt(flag);
		dos.writeInt(appid);
		dos.writeLong(uin);
		// guid and appVer are written raw, so their lengths of 32 and 10 keep the header at 89
		// bytes.
		dos.write(guid);
		dos.writeByte(platform);
		dos.write(appVer);
		dos.writeByte(enc);
		// Only the low 16 bits of each length go on the wire, and the token or reserve bytes
		// follow only when that length is nonzero.
		dos.writeShort(encTokenLen & 0x0000FFFF);
		if ((encTokenLen & 0x0000FFFF) > 0) {
			dos.write(encToken);
		}
		dos.writeShort(reserveLen & 0xFFFF);
		if ((reserveLen & 0x0000FFFF) > 0) {
			dos.write(reserve);
		}
		dos.writeInt(compactedLen);
	}

	/**
	 * Field order must mirror sink; a buffer with fewer bytes than the fields need makes a read
	 * throw BufferUnderflowException.
	 */
	public static QmfMessageHeader of(ByteBuffer buffer) {
		assert (buffer.remaining() >= HEADER_LENGTH);

		QmfMessageHeader header = new QmfMessageHeader();

		header.magic = buffer.get();
		header.len = buffer.getInt();
		header.version = buffer.getShort();
		header.cmd = buffer.getShort();
		header.businessCmd = buffer.getShort();
		header.retVal = buffer.getShort();
		header.seq = buffer.getLong();
		header.flag = buffer.getInt();
		header.appid = buffer.getInt();
		header.uin = buffer.getLong();

		header.guid = new byte[32];
		buffer.get(header.guid);
		header.platform = buffer.get();

		header.appVer = new byte[10];
		buffer.get(header.appVer);

		header.enc = buffer.get();
		// getShort sign-extends, so a length of 0x8000 or more reads as negative and its bytes are
		// not consumed.
		header.encTokenLen = buffer.getShort();
		if (header.encTokenLen > 0) {
			header.encToken = new byte[header.encTokenLen];
			buffer.get(header.encToken);
		}

		header.reserveLen = buffer.getShort();
		if (header.reserveLen > 0) {
			header.reserve = new byte[header.reserveLen];
			buffer.get(header.reserve);
		}

		header.compactedLen = buffer.getInt();

		return header;
	}

	@Override
	public String toString() {
		Objects.ToStringHelper helper = Objects.toStringHelper(this);
		helper.add("magic", magic);
		helper.add("len", len);
		helper.add("version", version);
		helper.add("cmd", cmd);
		helper.add("bussinesscmd", businessCmd);
		helper.add("retval", retVal);
		helper.add("seq", seq);
		helper.add("flag", flag);
		helper.add("appid", appid);
		helper.add("uin", uin);
		// The arrays are decoded with the platform default charset, zero padding included.
		helper.add("guid", new String(guid));
		helper.add("platform", platform);
		helper.add("appver", new String(appVer));
		helper.add("env", enc);
		helper.add("encTokenLen", encTokenLen);
		helper.add("reserveLen", reserveLen);
		helper.add("compactedLen", compactedLen);
		return helper.toString();
	}
}
