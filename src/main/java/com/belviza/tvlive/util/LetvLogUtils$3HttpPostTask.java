/*
 * Sends the end log fields in the background with a 3000 ms timeout. No onPostExecute is defined,
 * so the response is discarded.
 */
package com.belviza.tvlive.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

class LetvLogUtils$3HttpPostTask extends AsyncTask<Void, Void, String> {
    final LetvLogUtils outer;
    final HashMap paramMap;

    LetvLogUtils$3HttpPostTask(LetvLogUtils outer, HashMap paramMap) {
        this.outer = outer;
        this.paramMap = paramMap;
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.e("tvlive", "letvlog end");
        return HttpUtils.doPost("http://log.tvlog.example/api/log/tvplus/end", paramMap, 3000);
    }
}
