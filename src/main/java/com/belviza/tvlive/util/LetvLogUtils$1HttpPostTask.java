/*
 * Sends the init log fields in the background with a 3000 ms timeout, then calls play on the UI
 * thread with the previous channel. play is called whatever the response is, including the "" that
 * doPost returns on failure.
 */
package com.belviza.tvlive.util;

import android.os.AsyncTask;

import com.belviza.tvlive.entity.Channel;

import java.util.HashMap;

class LetvLogUtils$1HttpPostTask extends AsyncTask<Void, Void, String> {
    final LetvLogUtils outer;
    final HashMap paramMap;
    final Channel preChannel;

    LetvLogUtils$1HttpPostTask(LetvLogUtils outer, HashMap paramMap, Channel preChannel) {
        this.outer = outer;
        this.paramMap = paramMap;
        this.preChannel = preChannel;
    }

    @Override
    protected String doInBackground(Void... params) {
        return HttpUtils.doPost("http://log.tvlog.example/api/log/tvplus/init", paramMap, 3000);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.outer.play(preChannel);
    }
}
