package com.alvilin.base.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String rules shared by the whole app: emptiness and equality checks, reading text from streams
 * and files, list columns, URL query building.
 */
public class StringUtil {

    private static final String LIST_SEPARATOR = ",";
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isEmptyString(CharSequence str) {
        return isEmpty(str);
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /** Two nulls are equal; a null never equals a string. */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqualsString(String a, String b) {
        return isEquals(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return isEquals(a, b);
    }

    public static boolean equals(String a, String b) {
        return isEquals(a, b);
    }

    public static boolean isNotEquals(String a, String b) {
        return !isEquals(a, b);
    }

    /** Same strings in the same order; two nulls are equal. */
    public static boolean isEqualStringList(List<String> a, List<String> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!isEquals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Joins the items with "," for one database column; null gives null. */
    public static String convert2String(Collection<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(LIST_SEPARATOR);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** Splits a column written by convert2String; an empty column gives an empty list. */
    public static ArrayList<String> convert2List(String str) {
        ArrayList<String> list = new ArrayList<String>();
        if (isEmpty(str)) {
            return list;
        }
        for (String s : str.split(LIST_SEPARATOR)) {
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list;
    }

    /** The first whole number in the text, e.g. "第12集" gives 12; none gives 0. */
    public static int getNumber(String str) {
        if (str == null) {
            return 0;
        }
        Matcher m = NUMBER.matcher(str);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static int toInt(String str) {
        return getNumber(str);
    }

    /** A fee in fen as yuan text: "1990" gives "19.9", "100" gives "1"; not a number gives "0". */
    public static String feeToYuan(String fee) {
        if (fee == null || !fee.matches("\\-?[0-9]+")) {
            return "0";
        }
        BigDecimal yuan = BigDecimal.valueOf(Long.parseLong(fee)).divide(new BigDecimal(100));
        return yuan.stripTrailingZeros().toPlainString();
    }

    /** Bytes as lower-case hex, two digits each. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** The bytes of hex text written by toHex. */
    public static byte[] toByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Appends the pairs to the URL's query, keeping the query it has. */
    public static String appendUri(String uri, Map<String, String> params) throws URISyntaxException {
        URI oldUri = new URI(uri);
        StringBuilder query = new StringBuilder();
        if (oldUri.getQuery() != null) {
            query.append(oldUri.getQuery());
        }
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return new URI(oldUri.getScheme(), oldUri.getAuthority(), oldUri.getPath(),
                query.length() == 0 ? null : query.toString(), oldUri.getFragment()).toString();
    }

    /** The whole stream as UTF-8 text, or null when it is null or unreadable; it is closed. */
    public static String getStringFromInputStream(InputStream in) {
        try {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole stream as UTF-8 text (null for no stream); it is closed; failures reach the caller. */
    public static String readStream(InputStream in) throws IOException {
        return in == null ? null : new String(readBytes(in), "UTF-8");
    }

    /** All bytes of the stream, which is closed afterwards. */
    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Failures reach the caller as IOException. */
    public static String getStringFromFile(String path) throws IOException {
        return readStream(new FileInputStream(path));
    }

    public static String readFile(String path) throws IOException {
        return getStringFromFile(path);
    }

    /**
     * The file's lines joined without their line ends (a sysfs value such as a MAC address reads
     * without its newline), or null when it is missing or unreadable.
     */
    public static String getStringFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return readStream(new FileInputStream(file)).replaceAll("[\r\n]", "");
        } catch (IOException e) {
            return null;
        }
    }

    /** A private file of the app (as FileUtil.writeCache writes it), or null when unreadable. */
    public static String getStringFromFile(Context context, String name) {
        try {
            return readStream(context.openFileInput(name));
        } catch (IOException e) {
            return null;
        }
    }

    /** The text encoding of a file: its byte order mark, else UTF-8 when the bytes are valid UTF-8, else GBK. */
    public static String getCharset(File file) throws IOException {
        byte[] data = readBytes(new FileInputStream(file));
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            return "UTF-8";
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xff;
            int more = b < 0x80 ? 0 : (b >> 5) == 0x6 ? 1 : (b >> 4) == 0xe ? 2 : (b >> 3) == 0x1e ? 3 : -1;
            if (more < 0 || i + more >= data.length && more > 0) {
                return "GBK";
            }
            for (int k = 1; k <= more; k++) {
                if ((data[i + k] & 0xc0) != 0x80) {
                    return "GBK";
                }
            }
            i += more + 1;
        }
        return "UTF-8";
    }
}
