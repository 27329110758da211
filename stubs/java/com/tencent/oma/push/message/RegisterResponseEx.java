// Stands in for the Tencent push SDK's register reply: a result byte, 0 when registered.
package com.tencent.oma.push.message;

import java.io.DataOutputStream;
import java.io.IOException;

public class RegisterResponseEx extends PushMessage {
    private final byte result;

    public RegisterResponseEx(byte result) {
        super(REGISTER_RESPONSE);
        this.result = result;
    }

    public byte getResult() {
        return result;
    }

    @Override
    protected void writePayload(DataOutputStream out) throws IOException {
        out.writeByte(result);
    }

    @Override
    public String toString() {
        return "RegisterResponseEx{result=" + result + '}';
    }
}
