/*
 * Jce structure for requesting a set of server IPs, holding four strings: bid, guid, netState and
 * qq. writeTo and readFrom must use the same tag numbers, 0, 1, 2 and 4, and in the same order as
 * the peer expects. Changing a tag would make the encoding unreadable to the other side. equals
 * compares all four fields, and display prints each by name.
 */
package com.tencent.oma.push.command.ipSetJce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class getIpSetRequest extends JceStruct implements Cloneable {

    /**
     * Each field defaults to an empty string, so a structure built with the no-argument
     * constructor can be written without null fields.
     */
    public String bid = "";
    public String guid = "";
    public String netState = "";
    public String qq = "";

    public String className() {
        return "ipSetJce.getIpSetRequest";
    }
    
    public String fullClassName() {
        return "com.tencent.oma.push.command.ipSetJce.getIpSetRequest";
    }

    public getIpSetRequest() {
    }

    public getIpSetRequest(String bid, String guid, String netState, String qq) {
        this.bid = bid;
        this.guid = guid;
        this.netState = netState;
        this.qq = qq;
    }
    
    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNetState() {
        return netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // The argument is cast without a type check.
        getIpSetRequest t = (getIpSetRequest) o;
        return (JceUtil.equals(this.bid, t.bid))
                && (JceUtil.equals(this.guid, t.guid))
                && (JceUtil.equals(this.netState, t.netState))
                && (JceUtil.equals(this.qq, t.qq));
    }

    /**
     * Every instance hashes to 0; a stack trace is printed on each call.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }

    /**
     * Tag 3 is not used, so the tags run 0, 1, 2, then 4.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.bid, 0);
        _os.write(this.guid, 1);
        _os.write(this.netState, 2);
        _os.write(this.qq, 4);
    }

    /**
     * Every field is read as required, and each tag must match the one used in writeTo.
     */
    public void readFrom(JceInputStream _is) {
        this.bid = _is.readString(0, true);
        this.guid = _is.readString(1, true);
        this.netState = _is.readString(2, true);
        this.qq = _is.readString(4, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.bid, "bid");
        _ds.display(this.guid, "guid");
        _ds.display(this.netState, "netState");
        _ds.display(this.qq, "qq");
    }

    public void displaySimple(StringBuilder _os, int _level) {
    }

}
