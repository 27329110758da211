/*
 * Jce structure carrying a single message id, msgid. writeTo and readFrom encode it under tag 0,
 * display prints it by name, and equals compares only msgid.
 */
package com.tencent.oma.push.command.ackJce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ackReq extends JceStruct implements Cloneable {
    public long msgid = 0;

    public String className() {
        return "ackJce.ackReq";
    }
    
    public String fullClassName() {
        return "com.tencent.oma.push.command.ackJce.ackReq";
    }

    public ackReq() {
    }

    public ackReq(long msgid) {
        this.msgid = msgid;
    }
    
    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        ackReq t = (ackReq)o;
        return (JceUtil.equals(this.msgid, t.msgid));
    }

    /**
     * Every instance hashes to 0; a stack trace is printed on each call.
     */
    public int hashCode() {
        try {
        		throw new Exception("Need define key first!");
        } catch(Exception ex) {
        		ex.printStackTrace();
        }
        return 0;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch(CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        // Tag 0 must match the tag used in readFrom and on the peer's side.
        _os.write(this.msgid, 0);
    }

    public void readFrom(JceInputStream _is) {
        // The current msgid is passed in alongside the tag. The true argument marks the field as
        // required.
        this.msgid = _is.read(this.msgid, 0, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.msgid, "msgid");
    }

    public void displaySimple(StringBuilder _os, int _level) {
    }

}
