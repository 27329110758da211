package com.alvilin.wawa.ui.controller;

import android.content.Context;
import android.view.TextureView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alvilin.wawa.game.GameManager;
import com.alvilin.wawa.game.state.GameState;
import com.alvilin.wawa.ui.bean.GamingInfo;
import com.alvilin.wawa.ui.bean.RoomBean;
import com.alvilin.wawa.ui.callback.RoomCallback;
import com.alvilin.wawa.ui.model.ApiResponse;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.ui.model.ListResponse;
import com.alvilin.wawa.util.APIService;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.ApiClient;

/**
 * A room's game for its screen: the room's latest grabs, starting a game (the server takes the
 * price and answers -2 when the coins are too few), the claw's moves and, once it has grabbed,
 * the result. The machine's two cameras show on the texture views; no camera stream reaches this
 * box, so they stay dark.
 */
public class PlayController implements GameManager.GameStateListener {
    private final Context mContext;
    private final String mUserId;
    private final String mDollPrice;
    private String mRoomId;
    private RoomBean mRoomBean;
    private RoomCallback mCallback;
    private TextureView[] mTextures;
    private int mCamera;

    public PlayController(Context context, String userId, String dollPrice, String roomId) {
        mContext = context;
        mUserId = userId;
        mDollPrice = dollPrice;
        mRoomId = roomId;
    }

    public void setTextures(TextureView front, TextureView side) {
        mTextures = new TextureView[]{front, side};
    }

    public void setCallback(RoomCallback callback) {
        mCallback = callback;
    }

    public void setRoomBean(RoomBean roomBean) {
        mRoomBean = roomBean;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public void initPlayer() {
        GameManager.getInstance().setGameStateListener(this);
    }

    public void startPlayer() {
        mCamera = 0;
    }

    public void switchCamera() {
        mCamera = 1 - mCamera;
        mTextures[mCamera].bringToFront();
    }

    public void onResume() {
        mCallback.updateLoadView(true);
        mCallback.updateGamingInfo(new GamingInfo("", ""));
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : service.getGrubInfoByRoom(AccountUtil.getToken(), mRoomId),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String params) {
                        ListResponse<GrubItem> res = new Gson().fromJson(params,
                                new TypeToken<ListResponse<GrubItem>>() {
                                }.getType());
                        mCallback.updateLoadView(false);
                        mCallback.updateGrubInfo(res.getData());
                    }

                    @Override
                    public void onFailure(String params) {
                        mCallback.updateLoadView(false);
                        mCallback.updateGrubInfo(null);
                    }
                });
    }

    public void onStop() {
    }

    public void onDestroy() {
        GameManager.getInstance().setGameStateListener(null);
        GameManager.getInstance().state = GameState.Ended;
    }

    public void startGrub() {
        GameManager.getInstance().setState(GameState.WaitingBoard);
        mCallback.updatePositionInQueue(1);
        mCallback.grubDialogShow();
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : service.startGrubState(AccountUtil.getToken(), body()),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String params) {
                        ApiResponse<Object> res = new Gson().fromJson(params, new TypeToken<ApiResponse<Object>>() {
                        }.getType());
                        if (res.getCode() != 0) {
                            GameManager.getInstance().setState(GameState.Ended);
                            mCallback.updateApplyingQueue(0);
                            mCallback.connectFail(String.valueOf(res.getCode()));
                            return;
                        }
                        GameManager.getInstance().setState(GameState.Boarding);
                        mCallback.updateCoin();
                        mCallback.updateStartMachineState();
                        mCallback.updateTime();
                    }

                    @Override
                    public void onFailure(String params) {
                        GameManager.getInstance().setState(GameState.Ended);
                        mCallback.updateApplyingQueue(0);
                        mCallback.connectFail(params);
                    }
                });
    }

    public void moveLeft() {
        GameManager.getInstance().move("left");
    }

    public void moveRight() {
        GameManager.getInstance().move("right");
    }

    public void moveUp() {
        GameManager.getInstance().move("up");
    }

    public void moveDown() {
        GameManager.getInstance().move("down");
    }

    @Override
    public void onStateChanged(GameState state) {
        if (state != GameState.WaitingGameResult) {
            return;
        }
        APIService service = ApiClient.getInstance().getService();
        ApiClient.getInstance().enqueue(service == null ? null : service.endGrubState(AccountUtil.getToken(), body()),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String params) {
                        ApiResponse<GrubItem> res = new Gson().fromJson(params, new TypeToken<ApiResponse<GrubItem>>() {
                        }.getType());
                        GameManager.getInstance().setState(GameState.Ended);
                        mCallback.updateStopMachineState();
                        mCallback.updateApplyingQueue(0);
                        if (res.getData() != null && "1".equals(res.getData().getCaughtStatus())) {
                            mCallback.updateGrubSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String params) {
                        GameManager.getInstance().setState(GameState.Ended);
                        mCallback.updateStopMachineState();
                        mCallback.updateApplyingQueue(0);
                    }
                });
    }

    private okhttp3.RequestBody body() {
        JsonObject json = new JsonObject();
        json.addProperty("userId", mUserId);
        json.addProperty("idRoom", mRoomId);
        json.addProperty("price", mDollPrice);
        return ApiClient.json(json.toString());
    }
}
