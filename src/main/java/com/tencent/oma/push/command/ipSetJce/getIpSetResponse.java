/*
 * Jce structure for the reply to an IP-set request: a result code and an optional list of IP
 * strings. ret_code is always written under tag 0 and read as required. ips uses tag 1, is written
 * only when non-null, and is read as optional, so it stays null when the tag is absent. equals
 * compares both fields.
 */
package com.tencent.oma.push.command.ipSetJce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class getIpSetResponse extends JceStruct implements Cloneable {

    public int ret_code = 0;

    /**
     * Shared static list that readFrom passes as the sample value for the ips field.
     */
    static ArrayList<String> cache_ips = new ArrayList<String>();
    static {
        cache_ips.add("");
    }

    /**
     * Null until it is set or read. It is null whenever a received reply lacks tag 1.
     */
    public ArrayList<String> ips = null;

    public String className() {
        return "ipSetJce.getIpSetResponse";
    }
    public String fullClassName() {
        return "com.tencent.oma.push.command.ipSetJce.getIpSetResponse";
    }

    public getIpSetResponse() {
    }

    public getIpSetResponse(int ret_code, ArrayList<String> ips) {
        this.ret_code = ret_code;
        this.ips = ips;
    }

    public int getRet_code() {
        return ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    public ArrayList<String> getIps() {
        return ips;
    }

    public void setIps(ArrayList<String> ips) {
        this.ips = ips;
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        getIpSetResponse t = (getIpSetResponse) o;
        return (JceUtil.equals(this.ret_code, t.ret_code))
                && (JceUtil.equals(this.ips, t.ips));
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

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret_code, 0);
        // Skipping null keeps tag 1 out of the output, which readFrom accepts because it reads ips
        // as optional.
        if (null != this.ips) {
            _os.write(this.ips, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.ret_code = _is.read(this.ret_code, 0, true);
        // The false argument makes tag 1 optional.
        this.ips = (ArrayList<String>) _is.read(cache_ips, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ret_code, "ret_code");
        _ds.display(this.ips, "ips");
    }

    public void displaySimple(StringBuilder _os, int _level) {
    }

}
