// Stands in for the projection SDK's JCE struct ResponseCommand: a pushed frame: head and body, written and read as tagged JCE
// fields in the order below.
package com.tencent.qqlive.projection.videoprojection;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class ResponseCommand extends JceStruct {
    public ResponseHead head;
    public byte[] body;

    @Override
    public void writeTo(JceOutputStream os) {
        if (head != null) {
            os.write(head, 0);
        }
        if (body != null) {
            os.write(body, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        head = is.read(new ResponseHead(), 0, false);
        body = is.read(new byte[0], 1, false);
    }
}
