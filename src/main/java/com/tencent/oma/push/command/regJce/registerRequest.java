/*
 * Holds the six fields of a registration request and converts them to and from the Jce tagged
 * binary format. writeTo and readFrom use the same tag numbers, 0 to 5, in field order. Tags 0 to
 * 3 are required on read. Tags 4 and 5 are optional on read, and writeTo leaves them out when they
 * are null. display prints each field with its name for debugging.
 */
package com.tencent.oma.push.command.regJce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class registerRequest
        extends JceStruct
        implements Cloneable {
    public registerRequest() {
    }

    public String className() {
        return "regJce.registerRequest";
    }

    public String fullClassName() {
        return "com.tencent.oma.push.command.regJce.registerRequest";
    }

    /**
     * Assigns all six fields as given; passing null for appVer or serverIp makes writeTo leave out
     * tag 4 or tag 5.
     */
    public registerRequest(String guid, String qq, String netState, String bid, String appVer, String serverIp) {
        this.guid = guid;
        this.qq = qq;
        this.netState = netState;
        this.bid = bid;
        this.appVer = appVer;
        this.serverIp = serverIp;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getQq() {
        return this.qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getNetState() {
        return this.netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    public String getBid() {
        return this.bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getAppVer() {
        return this.appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getServerIp() {
        return this.serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * Compares the six fields pairwise through JceUtil.equals and returns false for a null
     * argument.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        registerRequest registerrequest = (registerRequest) o;
        return (JceUtil.equals(this.guid, registerrequest.guid)) && (JceUtil.equals(this.qq, registerrequest.qq)) && (JceUtil.equals(this.netState, registerrequest.netState)) && (JceUtil.equals(this.bid, registerrequest.bid)) && (JceUtil.equals(this.appVer, registerrequest.appVer)) && (JceUtil.equals(this.serverIp, registerrequest.serverIp));
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Makes a field-by-field copy through super.clone(); the String fields are shared, which is
     * harmless because Strings are immutable, and null is returned only if that call throws.
     */
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert (false);
        }
        return obj;
    }

    /**
     * Tag numbers here must stay in step with readFrom, because a reader finds each field by its
     * tag and not by its position.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.guid, 0);
        _os.write(this.qq, 1);
        _os.write(this.netState, 2);
        _os.write(this.bid, 3);
        // Null appVer or serverIp is skipped rather than written, which matches readFrom treating
        // tags 4 and 5 as optional.
        if (appVer != null) {
            _os.write(this.appVer, 4);
        }
        if (serverIp != null) {
            _os.write(this.serverIp, 5);
        }
    }

    /**
     * The second argument tells whether the tag is required: tags 0 to 3 must be present in the
     * stream, tags 4 and 5 may be absent.
     */
    public void readFrom(JceInputStream _is) {
        this.guid = _is.readString(0, true);
        this.qq = _is.readString(1, true);
        this.netState = _is.readString(2, true);
        this.bid = _is.readString(3, true);
        this.appVer = _is.readString(4, false);
        this.serverIp = _is.readString(5, false);
    }

    /**
     * Appends each field, labelled with its name, to _os at nesting level _level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.guid, "guid");
        _ds.display(this.qq, "qq");
        _ds.display(this.netState, "netState");
        _ds.display(this.bid, "bid");
        _ds.display(this.appVer, "appVer");
        _ds.display(this.serverIp, "serverIp");
    }

    /**
     * Writes nothing to _os.
     */
    public void displaySimple(StringBuilder _os, int _level) {
    }

    /**
     * These defaults give a default-constructed instance an empty string for tags 0 to 3 and "0"
     * for tags 4 and 5, so writeTo emits all six tags.
     */
    public String guid = "";

    public String qq = "";

    public String netState = "";

    public String bid = "";

    public String appVer = "0";

    public String serverIp = "0";
}
