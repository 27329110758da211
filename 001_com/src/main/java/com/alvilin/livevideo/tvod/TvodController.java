/*
 * Sends the four TVOD requests (playable info, voucher use, voucher list and voucher history) and
 * routes each response back to the matching listener. Each request method builds a Request, passes
 * it with this controller to a g call, and keeps it in pendingRequests. onResponse removes the
 * request from that list, switches on type 32, 33, 34 or 36, parses the body, and calls
 * notifyListeners or notifyFailure. Failures reach listeners as a null result, or as a message for
 * voucher use, so each listener must handle null. cancelRequests marks the tracked requests
 * invalid and stops further tracking.
 */
package com.alvilin.livevideo.tvod;

import com.bumptech.glide.d.g;
import com.google.gson.Gson;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livevideo.LiveVideoState;
import com.alvilin.common.entity.livevideo.VoucherHistoryResult;
import com.alvilin.common.entity.livevideo.VoucherListResult;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import app.account.error.ValidationException;
import app.account.parser.JsonParser2;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * TVOD请求控制器
 * */
public class TvodController implements OnRequestListener {

    /**
     * Requests sent and not yet answered. It becomes null after cancelRequests, and from then on
     * the request methods stop adding to it.
     */
    private ArrayList<Request> pendingRequests = new ArrayList<>();
    /**
     * Each listener is optional; notifyListeners and notifyFailure skip any that is null.
     */
    private PlayableInfoListener playableInfoListener;
    private TvodVouchersListener vouchersListener;
    private VoucherUseListener voucherUseListener;
    private VoucherHistoryListener historyListener;

    @Override
    public void onResponse(Request request, int requestType, Response response) {
        // A null request or response is only logged, and no listener is called, so a waiting
        // caller gets no callback in that case.
        if (response == null || request == null) {
            LogUtil.d("TvodController", "onResponse, response is null.");
            return;
        }
        LogUtil.d("TvodController", "onResponse, response state code: " + response.getState());
        // A 404 is only logged and dispatch still runs; the handlers then see a state other than 1
        // and report failure.
        if (response.getState() == 404) {
            LogUtil.i("TvodController", request.getRequestType() + "=====404");
        }
        // The removal is wrapped so that a failure here, such as a null list after cancelRequests,
        // does not stop dispatch.
        try {
            pendingRequests.remove(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each branch catches its own exceptions and turns them into notifyFailure for the same
        // type, so a parse error reaches the listener as a failure.
        switch (requestType) {
            case 32: // playable info
                try {
                    handlePlayableResponse(response);
                } catch (Exception e) {
                    notifyFailure(requestType);
                    e.printStackTrace();
                }
                break;
            case 34: // voucher list
                try {
                    handleVouchersResponse(response);
                } catch (Exception e) {
                    notifyFailure(requestType);
                    e.printStackTrace();
                }
                break;
            case 33: // voucher use
                try {
                    // State 1 is the only success state here; any other state fails before
                    // parsing.
                    if (response.getState() != 1) {
                        notifyFailure(requestType);
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new VoucherUseResultType(this).getType();
                    // resultData is turned into text with toString before Gson parses it. A null
                    // resultData throws NullPointerException, which the catch turns into a
                    // failure.
                    VoucherListResult result = gson.fromJson(response.getResultData().toString(), type);
                    if (result != null) {
                        // A parsed result still goes through notifyListeners, which splits success
                        // from refusal by its code.
                        notifyListeners(requestType, result);
                    } else {
                        notifyFailure(requestType);
                    }
                } catch (Exception e) {
                    notifyFailure(requestType);
                    e.printStackTrace();
                }
                break;
            case 36: // voucher history
                try {
                    if (response.getState() != 1) {
                        notifyFailure(requestType);
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new VoucherHistoryType(this).getType();
                    VoucherHistoryResult result = gson.fromJson(response.getResultData().toString(), type);
                    if (result != null) {
                        notifyListeners(requestType, result);
                    } else {
                        notifyFailure(requestType);
                    }
                } catch (Exception e) {
                    notifyFailure(requestType);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the voucher list. When isVipAccount2 returns false, the vouchers are replaced by an
     * empty list before the listener sees the result, so those accounts always get zero vouchers
     * while the other fields are kept.
     */
    private void handleVouchersResponse(Response response) {
        if (response.getState() != 1) {
            notifyFailure(34);
            return;
        }
        Object data = response.getResultData();
        Gson gson = new Gson();
        Type type = new VouchersDataType(this).getType();
        VoucherListResult voucherList = gson.fromJson(data.toString(),type);
        if (voucherList != null) {
            if (!VideoAccountCenter.isVipAccount2()) {
                voucherList.setVouchers(new ArrayList<>(0));
            }
            notifyListeners(34, voucherList);
        } else {
            notifyFailure(34);
        }
    }

    public void setVoucherUseListener(VoucherUseListener voucherUseListener) {
        this.voucherUseListener = voucherUseListener;
    }

    public void setPlayableInfoListener(PlayableInfoListener playableInfoListener) {
        this.playableInfoListener = playableInfoListener;
    }

    public void setVouchersListener(TvodVouchersListener vouchersListener) {
        this.vouchersListener = vouchersListener;
    }

    public void setVoucherHistoryListener(VoucherHistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /**
     * If the g.a call returns false, the playable-info listener gets null at once; an exception is
     * only printed, with no callback.
     */
    public void requestPlayableInfo(String programId, String sourceId, String uid) {
        try {
            Request request = new Request();
            if (!g.a(request, this, programId, sourceId, uid)) {
                notifyFailure(32);
            } else {
                // The null check skips tracking once cancelRequests has run.
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the body in two steps: the result string is parsed, then its data field is read as a
     * string and parsed again. Fields go into a LiveVideoState under other names: playable into
     * state, payStatus into type, price into title, vipPrice into image, the formatted endTime
     * into url and the formatted lifeTime into desc.
     */
    private void handlePlayableResponse(Response response) {
        if (response.getState() != 1) { // 请求未成功
            notifyFailure(32);
            return;
        }

        LiveVideoState planInfo = null;

        try {
            // The cast requires resultData to be a String; anything else throws
            // ClassCastException, which leaves this method and becomes a failure in onResponse.
            Object result = JsonParser2.parseJson((String) response.getResultData());
            String data = ((JSONObject) result).optString("data");
            Object object = JsonParser2.parseJson(data);
            // When data holds nothing parsable, planInfo stays null and a failure is reported
            // below.
            if (object != null) {
                planInfo = new LiveVideoState();
                // An error while reading fields is printed here, so a LiveVideoState holding only
                // the fields set so far is still sent as a success.
                try {
                    planInfo.state = ((JSONObject) object).optInt("playable");
                    planInfo.type = ((JSONObject) object).optInt("payStatus");

                    // The org.json opt getters return defaults, an empty string or 0, for missing
                    // keys instead of throwing.
                    planInfo.title = ((JSONObject) object).optString("price");
                    planInfo.image = ((JSONObject) object).optString("vipPrice");

                    long startTime = ((JSONObject) object).optLong("startTime");
                    String sTime = DateTimeUtil.formatEFFDate(((JSONObject) object).optLong("endTime"));
                    planInfo.url = sTime;
                    String sTime2 = DateTimeUtil.formatLongTime(((JSONObject) object).optLong("lifeTime"));
                    planInfo.desc = sTime2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        if (planInfo != null) {
            notifyListeners(32, planInfo);
        } else {
            notifyFailure(32);
        }
    }

    /**
     * Unlike requestPlayableInfo and requestVouchers, an exception here also sends the failure
     * message to the listener.
     */
    public void requestVoucherUse(String recordId) {
        try {
            Request request = new Request();
            if (!g.b(request, this, recordId)) {
                notifyFailure(33);
            } else {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            notifyFailure(33);
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as requestVoucherUse, using the two-argument g.b call and type 36.
     */
    public void requestVoucherHistory() {
        try {
            Request request = new Request();
            if (!g.b(request, this)) {
                notifyFailure(36);
            } else {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            notifyFailure(36);
            e.printStackTrace();
        }
    }

    /**
     * A false return from g.c reports a null voucher list; exceptions are only printed.
     */
    public void requestVouchers(String recordId) {
        try {
            Request request = new Request();
            if (!g.c(request, this)) {
                notifyFailure(34);
            } else {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts data by request type, so callers must pass the matching class: LiveVideoState for 32,
     * VoucherListResult for 33 and 34, and VoucherHistoryResult for 36. A mismatch throws
     * ClassCastException.
     */
    private void notifyListeners(int requestType, Object data) {
        switch (requestType) {
            case 32:
                LiveVideoState planInfo = (LiveVideoState) data;
                if (playableInfoListener != null) {
                    playableInfoListener.onRequestPlayableInfoListener(planInfo);
                }
                break;
            case 33:
                VoucherListResult result = (VoucherListResult) data;
                // Voucher use succeeds only when the code is 0; any other code, for example 1,
                // forwards result.getMessage() to onVoucherUseFailListener.
                if (result.getCode() != 0) {
                    String msg = result.getMessage();
                    if (voucherUseListener != null) {
                        voucherUseListener.onVoucherUseFailListener(msg);
                    }
                } else {
                    if (voucherUseListener != null) {
                        voucherUseListener.onVoucherUseSuccessListener();
                    }
                }
                break;
            case 34:
                VoucherListResult vouchersData = (VoucherListResult) data;
                if (vouchersListener != null) {
                    vouchersListener.onRequestVouchersDataListener(vouchersData);
                }
                break;
            case 36:
                VoucherHistoryResult historyResult = (VoucherHistoryResult) data;
                if (historyListener != null) {
                    historyListener.onRequestVoucherHistoryInfoListener(historyResult);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failure signals by type: null data for 32, 34 and 36, and a fixed network-retry message for
     * 33 through the same callback used for server refusals.
     */
    private void notifyFailure(int requestType) {
        switch (requestType) {
            case 32:
                if (playableInfoListener != null) {
                    playableInfoListener.onRequestPlayableInfoListener(null);
                }
                break;
            case 33:
                if (voucherUseListener != null) {
                    voucherUseListener.onVoucherUseFailListener("由于网络原因，请重试");
                }
                break;
            case 34:
                if (vouchersListener != null) {
                    vouchersListener.onRequestVouchersDataListener(null);
                }
                break;
            case 36:
                if (historyListener != null) {
                    historyListener.onRequestVoucherHistoryInfoListener(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a non-empty list is handled: each request is marked invalid and the list is dropped, so
     * later responses find nothing to remove and new requests are not tracked. An empty list stays
     * in place.
     */
    public void cancelRequests() {
        try {
            if (!pendingRequests.isEmpty()) {
                for (Request request : pendingRequests) {
                    request.setInvalid(true);
                }
                pendingRequests = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
