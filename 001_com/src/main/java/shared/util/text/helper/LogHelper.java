package shared.util.text.helper;

import android.os.HandlerThread;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small shared pieces of log and text building: builders that start a message, joins, log lines
 * of "prefix + value" under a tag, and started worker threads.
 */
public class LogHelper {

    private static String text(Object... parts) {
        return sb(parts).toString();
    }

    private static StringBuilder sb(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    // ---- builders that start a message ----

    public static StringBuilder newBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder builder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder builderOf(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder createBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder createLogBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder newMessage(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder messageBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder newLogBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder newStringBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder startBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder startMessage(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder buildMessage(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder buildLogPrefix(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder buildPosition(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder begin(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder start(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder prefix(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder b(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder join(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder joinToBuilder(Object... parts) {
        return sb(parts);
    }

    public static StringBuilder concatBuilder(Object... parts) {
        return sb(parts);
    }

    /** Appends the parts to the given builder and returns it. */
    public static StringBuilder appendAll(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    // ---- joined text ----

    public static String concat(Object... parts) {
        return text(parts);
    }

    public static String concat3(Object... parts) {
        return text(parts);
    }

    public static String concatText(Object... parts) {
        return text(parts);
    }

    /** url + connector + query, e.g. ("http://h/p", "?", "a=1"). */
    public static String joinParams(CharSequence url, String connector, Object value) {
        return text(url, connector, value);
    }

    public static String appendQuery(CharSequence url, String connector, Object query) {
        return text(url, connector, query);
    }

    /** A key of a name and a number, e.g. ("f", 2) gives "f2". */
    public static String format(String name, int index) {
        return name + index;
    }

    public static String appendAndBuild(StringBuilder builder, Object... parts) {
        return appendAll(builder, parts).toString();
    }

    public static String buildString(StringBuilder builder, Object... parts) {
        return appendAll(builder, parts).toString();
    }

    // ---- log lines: message + value under a tag ----

    public static void log(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void d(CharSequence message, Object value, String tag) {
        Log.d(tag, text(message, value));
    }

    public static void logDebug(CharSequence message, Object value, String tag) {
        Log.d(tag, text(message, value));
    }

    public static void appendAndLogDebug(CharSequence message, Object value, String tag) {
        Log.d(tag, text(message, value));
    }

    public static void logInfo(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logInfoWithCode(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void appendAndLogInfo(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logValue(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void printValue(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logWithValue(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logInt(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logNumber(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logWithNumber(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logCount(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logPosition(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logConcat(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logConcatInt(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void concatAndLog(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void appendIntAndLog(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logWithPrefix(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logWithTag(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logMessage(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logSql(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logAppended(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void appendAndLog(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void appendAndLog(CharSequence message, Object value, Object more, String tag) {
        Log.i(tag, text(message, value, more));
    }

    public static void appendLog(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void appendAndPrint(CharSequence message, Object value, String tag) {
        Log.i(tag, text(message, value));
    }

    public static void logError(CharSequence message, Object value, String tag) {
        Log.e(tag, text(message, value));
    }

    /** Logs the message followed by the throwable. */
    public static void logError(Throwable t, StringBuilder message, String tag) {
        Log.e(tag, message.append(t).toString());
    }

    public static void logException(Throwable t, StringBuilder message, String tag) {
        Log.e(tag, message.append(t).toString());
    }

    /** Logs the message followed by the throwable's message. */
    public static void logErrorMessage(Throwable t, StringBuilder message, String tag) {
        Log.e(tag, message.append(t.getMessage()).toString());
    }

    /**
     * Logs the JS call and answers it as the H5 JS API does: {"ret":code,"msg":msg,"data":{}}.
     */
    public static String logAndBuildReturnMsg(CharSequence message, Object params, String tag, int code, String msg) {
        Log.i(tag, text(message, params));
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", code);
            answer.put("msg", msg == null ? "" : msg);
            answer.put("data", new JSONObject());
        } catch (JSONException e) {
            Log.e(tag, "logAndBuildReturnMsg", e);
        }
        return answer.toString();
    }

    // ---- animation composers, passed through ----

    public static <T> T prepare(T composer) {
        return composer;
    }

    public static <T> T animate(T composer) {
        return composer;
    }

    // ---- started worker threads ----

    public static HandlerThread startHandlerThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }

    public static HandlerThread newHandlerThread(String name) {
        return startHandlerThread(name);
    }

    public static HandlerThread createHandlerThread(String name) {
        return startHandlerThread(name);
    }

    public static HandlerThread createThread(String name) {
        return startHandlerThread(name);
    }
}
