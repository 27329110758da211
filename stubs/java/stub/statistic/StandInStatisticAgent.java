/*
 * Stands in for the statistics agent plug-in ("alvilin_statistic_agent") that the backend's
 * DataStatisticsManager loads. It keeps each session event it is handed as a click record
 * (ClickRecord, keyed by its session id) in the statistics database (StatisticIO, table clickdata),
 * and on flush posts the records kept, as a JSON array, to the statistics upload address
 * (DefaultURL's default upload URL, which the bundled default_urls.json points at the stand-in
 * server); the records the server took (HTTP 200) are deleted, the others stay for the next flush.
 * Its paths and their events are PathStatistics'.
 */
package stub.statistic;

import android.content.Context;

import com.alvilin.common.setting.DefaultURL;
import com.alvilin.plugincenter.misc.statistic.AbsStatisticAgent;
import com.alvilin.plugincenter.misc.statistic.database.Record;
import com.alvilin.plugincenter.misc.statistic.database.StatisticDBHelpler;
import com.alvilin.plugincenter.misc.statistic.database.StatisticIO;
import com.alvilin.plugincenter.misc.statistic.entity.ClickRecord;
import com.alvilin.plugincenter.misc.statistic.plugin.PathStatistics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInStatisticAgent extends AbsStatisticAgent {
    private static final String TABLE = StatisticDBHelpler.TABLE_CLICK_EVENT;

    private final StatisticIO io;

    public StandInStatisticAgent(Context context) {
        super(context);
        io = StatisticIO.getInstance(context);
    }

    @Override
    public Map<String, List<String>> getPathEvents() {
        return PathStatistics.getInstance().getPathEvents();
    }

    @Override
    public List<String> getPathNames() {
        return PathStatistics.getInstance().getPathNames();
    }

    @Override
    public void onSessionEvent(Map<String, Object> arguments) {
        // the record takes its fields out of the map, the copy DataStatisticsManager made at the handover
        ClickRecord record = new ClickRecord();
        record.onSessionEvent(arguments);
        if (record.isValid()) {
            io.addOrUpdateRecord(TABLE, record);
        }
    }

    @Override
    public void flush() {
        JSONArray batch = new JSONArray();
        List<String> ids = new ArrayList<String>();
        for (Record record : io.queryRecordsFromTable(TABLE)) {
            try {
                batch.put(new JSONObject(record.mContent));
                ids.add(record.mId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DefaultURL.getDefaultUploadUrl()).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                io.deleteRecords(ids, TABLE);
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        // nothing is held open: the records kept stay in the database
    }
}
