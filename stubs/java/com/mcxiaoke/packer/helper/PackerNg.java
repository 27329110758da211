// Stands in for packer-ng's PackerNg helper (not on the class path): reads the market (channel)
// name that the packer wrote into the installed APK's zip comment, as
// [market bytes][2-byte little-endian length]["!ZXK!"] at the end of the file.
package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

public final class PackerNg {
    private static final byte[] MAGIC = {0x21, 0x5a, 0x58, 0x4b, 0x21}; // "!ZXK!"

    public static String getMarket(Context context, String defaultValue) {
        try {
            String market = readMarket(new File(context.getApplicationInfo().sourceDir));
            return market != null ? market : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    static String readMarket(File apk) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long length = raf.length();
            if (length < MAGIC.length + 2) {
                return null;
            }
            byte[] magic = new byte[MAGIC.length];
            raf.seek(length - MAGIC.length);
            raf.readFully(magic);
            for (int i = 0; i < MAGIC.length; i++) {
                if (magic[i] != MAGIC[i]) {
                    return null;
                }
            }
            raf.seek(length - MAGIC.length - 2);
            int size = (raf.read() & 0xff) | ((raf.read() & 0xff) << 8);
            if (size <= 0 || size > length - MAGIC.length - 2) {
                return null;
            }
            byte[] data = new byte[size];
            raf.seek(length - MAGIC.length - 2 - size);
            raf.readFully(data);
            return new String(data, "UTF-8");
        } finally {
            raf.close();
        }
    }
}
