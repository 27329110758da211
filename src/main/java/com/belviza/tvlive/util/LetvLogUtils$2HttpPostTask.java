/*
 * Sends the play log fields in the background with a 3000 ms timeout, then calls time on the UI
 * thread whether or not the post succeeded.
 */
package com.belviza.tvlive.util;

import android.os.AsyncTask;

import java.util.HashMap;

class LetvLogUtils$2HttpPostTask extends AsyncTask<Void, Void, String> {
    final LetvLogUtils outer;
    final HashMap paramMap;

    LetvLogUtils$2HttpPostTask(LetvLogUtils outer, HashMap paramMap) {
        this.outer = outer;
        this.paramMap = paramMap;
    }

    @Override
    protected String doInBackground(Void... params) {
        return HttpUtils.doPost("http://log.tvlog.example/api/log/tvplus/play", paramMap, 3000);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.outer.time();
    }
}
