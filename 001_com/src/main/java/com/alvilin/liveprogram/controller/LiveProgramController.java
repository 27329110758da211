/*
 * Fetches the live program list and the live status of single programs through Request objects,
 * reporting list results to a NotifyListener and caching each status in a map keyed by program id.
 * Requests are tracked from the moment they are issued until onResponse removes them.
 * cancelRequests invalidates whatever is still tracked. A status request is tagged with its
 * ProgramInfo, and the response handler writes the refreshed start, end and remark back onto that
 * same object. Failures to issue the list request, and failed list responses, both reach the
 * listener as error (1, 0).
 */
package com.alvilin.liveprogram.controller;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.liveprogram.model.LiveProgramInfo;
import com.alvilin.liveprogram.model.LiveStatusInfo;
import com.alvilin.liveprogram.model.ProgramInfo;
import com.alvilin.liveprogram.model.ProgramResponse;
import app.notify.NotifyListener;
import shared.util.text.helper.LogHelper;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveProgramController implements OnRequestListener {
    private static final String TAG = "LiveProgramController";
    private NotifyListener callback;
    /**
     * Requests still awaiting a response; a copy-on-write list, so iterating it tolerates removals
     * made meanwhile by onResponse.
     */
    private CopyOnWriteArrayList<Request> requests = new CopyOnWriteArrayList<Request>();
    /**
     * Latest status per program id, filled only by successful status responses; a later response
     * for the same id replaces the earlier entry.
     */
    private HashMap<String, LiveStatusInfo> programs = new HashMap<String, LiveStatusInfo>();

    public LiveProgramController(NotifyListener callback) {
        this.callback = callback;
    }

    /**
     * Marks every tracked request invalid, then drops the list, so a second call does nothing.
     */
    public void cancelRequests() {
        try {
            if(requests != null) {
                for(Request r : requests) {
                    r.setInvalid(true);
                }
                requests = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void loadProgramInfo(ProgramInfo program) {
        // Only programs strictly between their start and end times are queried; null or off-air
        // programs return with no request and no callback.
        if(program == null || !program.isOnAir()) {
            return;
        }
        LogUtil.i(TAG, "load live info of " + program.getTitle() + " - "+ program.getIntro());
        try {
            Request request = new Request();
            // The tag carries the ProgramInfo through to onResponse, where it is read back and
            // updated in place.
            request.setTag(program);
            // The request is tracked only when g.requestLiveProgramDetail returns true; otherwise it is silently dropped.
            if(g.requestLiveProgramDetail(request, program, this)) {
                requests.add(request);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the controller's own map, so callers see entries added by later responses.
     */
    public HashMap<String, LiveStatusInfo> getPrograms() {
        return programs;
    }

    public void loadProgramList() {
        LogUtil.i(TAG, "load live program list >>>>>> ");
        try {
            Request request = new Request();
            if(g.requestLivePrograms(request, this)) {
                requests.add(request);
            } else {
                if(callback != null) {
                    callback.onNotifyError(1, 0);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Request request, int what, Response response) {
        try {
            requests.remove(request);
        } catch(Exception e) {
            e.printStackTrace();
        }
        LogHelper.d("onResponse, msg = ", what, TAG);
        switch(what) {
            // program list
            case 1:
                // Only state 1 with a payload counts as success.
                if(response == null || response.getState() != 1 || response.getResultData() == null) {
                    if(callback != null) {
                        callback.onNotifyError(1, 0);
                    }
                    break;
                }
                
                LiveProgramInfo d = (LiveProgramInfo) response.getResultData();
                if(d != null) {
                    if(callback != null) {
                        callback.onNotifySuccess(1, d);
                    }
                }
                break;
            // live status of a single program
            case 2:
                try {
                    // Failed status responses are ignored and the listener is not told.
                    if(response == null || response.getState() != 1) {
                        break;
                    }
                    ProgramResponse r = (ProgramResponse) response.getResultData();
                    LiveStatusInfo info = r.getData();
                    ProgramInfo program = (ProgramInfo) request.getTag();
                    // After this copy, the program's isOnAir, getDuration and getProgressPercent
                    // use the refreshed times.
                    if(info != null && program != null) {
                        program.setEndTimeTs(info.getEndTimeTs());
                        program.setRemark(info.getRemark());
                        program.setStartTimeTs(info.getStartTimeTs());
                        programs.put(program.getId(), info);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
