/*
 * Stands in for the statistics collector that the Tencent statistics SDK (com.tencent.odk) sends its
 * event batches to: a batch is the JSON array of events, gzipped and RC4-enciphered as the SDK's
 * HttpUtils writes it; the answer is {"ret":0} enciphered the same way, or {"ret":1} for a body that
 * is no such batch. The events received are kept, in order, for whoever asks. So are the records that
 * the app's statistics agent posts (/api/collect, a JSON array).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.odk.client.utils.GzipUtils;
import com.tencent.odk.client.utils.Rc4Cipher;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatsApi {
    static final List<JsonElement> EVENTS = new CopyOnWriteArrayList<JsonElement>();

    /** The events received so far, oldest first. */
    public static List<JsonElement> events() {
        return EVENTS;
    }

    static final List<JsonElement> RECORDS = new CopyOnWriteArrayList<JsonElement>();

    /** The statistics agent's records received so far, oldest first. */
    public static List<JsonElement> records() {
        return RECORDS;
    }

    /** Takes a batch of the statistics agent; false for a body that is no JSON array. */
    static boolean record(byte[] body) {
        try {
            for (JsonElement record : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                RECORDS.add(record);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static byte[] collect(byte[] body) {
        int ret = 0;
        try {
            JsonArray batch = JsonParser.parseString(new String(GzipUtils.decompress(Rc4Cipher.decryptRc4(body)),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement event : batch) {
                EVENTS.add(event);
            }
        } catch (RuntimeException e) {
            ret = 1;
        }
        return Rc4Cipher.decryptRc4(("{\"ret\":" + ret + "}").getBytes(StandardCharsets.UTF_8));
    }
}
