// Stands in for the GUID SDK's request cipher: hands on to the TV SDK's guid DES coder
// (ktsdk.report.GUIDDESCoder), which codes the box guid requests the same way.
package com.tencent.oma.push.guid;

import com.tencent.ktsdk.report.GUIDDESCoder;

class CryptoUtil {
    static String encrypt(String text) {
        return GUIDDESCoder.encryptData(text);
    }

    static String decrypt(String text) {
        return GUIDDESCoder.decryptData(text);
    }
}
