/*
 * Carries a single integer result code from a registration reply and converts it to and from the
 * Jce tagged format under tag 0. readFrom requires that tag, and display prints it by name.
 */
package com.tencent.oma.push.command.regJce;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class registerResponse
        extends JceStruct
        implements Cloneable {
    public registerResponse() {
    }

    public String className() {
        return "regJce.registerResponse";
    }

    public String fullClassName() {
        return "com.tencent.oma.push.command.regJce.registerResponse";
    }

    public registerResponse(int ret_code) {
        this.ret_code = ret_code;
    }

    public int getRet_code() {
        return this.ret_code;
    }

    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
    }

    /**
     * Compares ret_code through JceUtil.equals and returns false for a null argument.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        registerResponse registerresponse = (registerResponse) o;
        return JceUtil.equals(this.ret_code, registerresponse.ret_code);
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
     * Makes a field copy through super.clone(); null is returned only if that call throws.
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

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret_code, 0);
    }

    public void readFrom(JceInputStream _is) {
        // The current ret_code is passed as the default value, and true marks tag 0 as required in
        // the stream.
        this.ret_code = _is.read(this.ret_code, 0, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ret_code, "ret_code");
    }

    public void displaySimple(StringBuilder _os, int _level) {
    }

    /**
     * A default-constructed instance writes 0 as its result code.
     */
    public int ret_code = 0;
}
