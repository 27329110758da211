/*
 * Loads a program before playback. If the program is already cached, playback starts at once.
 * Otherwise it is fetched in one of two ways: by a background AsyncTask through VideoHttpApi when
 * mIsNoSaveStatus is set, or by a ProgramApi request whose answer arrives in onResponse. Both
 * paths end in updateProgramInfomation, either directly or through the main-looper handler. That
 * method caches a program that has providers, notifies the backend service and starts playback, or
 * else shows a notice. A result that arrives sooner than MIN_START_TIME ms after mStartTime is
 * delayed by the remainder, and a missing category id finishes the activity.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.parser.JsonParser2;
import com.alvilin.common.api.impl.parser.ProgramParser;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.notification.PushMessageSettings;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.request.ProgramApi;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.livevideo.core.PlayResultCache;

public class PlayLoadActivity extends VideoActivity implements OnRequestListener {
    private static final String TAG = "PlayLoadActivity";
    
    /**
     * This is the only message code the handler acts on; its obj carries the loaded ProgramInfo or
     * null.
     */
    private static final int MSG_UPDATE_PROGRAM = 12288 + 1;
    
    private ParseJdSourceTask mParserJDSourceTask;
    /**
     * Minimum number of milliseconds between mStartTime and showing a load result.
     */
    private static final int MIN_START_TIME = 100;
    private TextView mEmptyResult; // 空结果提示
    private long mStartTime = 0;
    
    /**
     * Bound to the main looper, so delayed results touch views on the UI thread; any obj that is
     * not a ProgramInfo, including null, is treated as a failed load.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRAM:
					if (msg.obj instanceof ProgramInfo) {
						updateProgramInfomation((ProgramInfo) msg.obj);
					} else {
						updateProgramInfomation(null);
					}
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void prepareDatasAndStartToPlay() {
        mEmptyResult = (TextView) findViewById(R.id.text_notice);
        String programId = getIntent().getStringExtra("intent.extra.PROGRAM_ID");
        // A cache hit skips network loading entirely and goes straight to the superclass playback
        // setup.
        ProgramInfo program = PlayResultCache.getInstance().getCached(programId);
        boolean allowGuessLike = getIntent().getBooleanExtra("intent.extra.triggered_by_push_msg_guess_like", false);
        // The push-triggered flag is applied before loading, whichever path is taken.
        if (allowGuessLike) {
            PushMessageSettings.allowGuessLike();
        }
        if (program != null) {
            super.prepareDatasAndStartToPlay();
        } else {
            // 加载节目
            loadProgram(programId);
        }
    }
    
    private void loadProgram(String programId) {
        Log.i(TAG, "loadProgram--------");
        // mIsNoSaveStatus selects the background source parse; otherwise the request-listener path
        // is used.
        if (mIsNoSaveStatus) {
            executeParserJDSourceTask(programId);
        } else {
            executeFetchTask(programId);
        }
    }
    
    private void executeFetchTask(String programId) {
        LogUtil.t(TAG, "executeFetchTask()");
        int categoryId = getIntent().getIntExtra("intent.extra.CATEGORY_ID", 0);
        // Zero is also the default when the extra is absent, so no request can be built and the
        // activity closes.
        if (categoryId == 0) {
            finish();
        } else {
            // When the request cannot be issued, the failure notice is shown at once instead of
            // waiting for onResponse.
            if(!getProgram(String.valueOf(categoryId), programId)) {
                updateProgramInfomation(null);
            }
        }
    }
    
    private void executeParserJDSourceTask(String programId) {
        LogUtil.t(TAG, "executeParserJDSourceTask()");
        // An unfinished earlier task is cancelled first; if cancelling fails and the task is still
        // not cancelled, no new task starts and the old one delivers its result.
        if (mParserJDSourceTask != null
                && mParserJDSourceTask.getStatus() != AsyncTask.Status.FINISHED) {
            LogUtil.t(TAG,
                    "Query already running attempting to cancel: "
                            + mParserJDSourceTask);
            boolean result = mParserJDSourceTask.cancel(true);
            if (!result && !mParserJDSourceTask.isCancelled()) {
                LogUtil.t(TAG,
                        "Unable to cancel task? Notifying the user.");
                return;
            }
        }

        Intent intent = getIntent();
        int categoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 0);
        if (categoryId == 0) {
            finish();
        } else {
            String url = intent.getStringExtra("intent.extra.SOURCE_PROGRAM_URL");
            // The argument order url, category, program matches params[0], params[1] and params[2]
            // in fetchJdSourceProgram.
            mParserJDSourceTask = (ParseJdSourceTask) new ParseJdSourceTask().execute(url,
                    String.valueOf(categoryId), programId);
        }
    }
    
    private final class ParseJdSourceTask extends AsyncTask<String, String, ProgramInfo> {

        @Override
        protected final ProgramInfo doInBackground(String... params) {
            return fetchJdSourceProgram(params);
        }

        @Override
        protected final void onPostExecute(ProgramInfo result) {
            super.onPostExecute(result);
            // Wait at least MIN_START_TIME ms after start before showing the result
            long currentTime = SystemUtil.currentTimeMillis();
            // onPostExecute runs on the UI thread. For example, 40 ms elapsed posts the result
            // with a 60 ms delay, while 100 ms or more applies it immediately.
            long delayTime = currentTime - mStartTime;
            if(delayTime>=MIN_START_TIME){
            	updateProgramInfomation(result);
            }else{
            	Message msg = mMainHandler.obtainMessage(MSG_UPDATE_PROGRAM, result);
             	mMainHandler.sendMessageDelayed(msg, MIN_START_TIME - delayTime);
            	Log.v(TAG, "send MSG_UPDATE_PROGRAM_FETCH_RESULT message after "+ (MIN_START_TIME- delayTime) + " ms");	
            }
           
        }
        private ProgramInfo fetchJdSourceProgram(String... params) {
            ProgramInfo info = null;
            try {
                // Any exception becomes a null result, which updateProgramInfomation reports as a
                // failed load.
                info = getJDSourceProgram(params[0], params[1], params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }
    }
    
    protected ProgramInfo getJDSourceProgram(String url, String category, String program) throws Exception {
        ProgramInfo result = VideoHttpApi.getInstance().getProgram(url, category, program);
        // When the response leaves categoryId at 0, it is filled from the requested category
        // string, which callers build from an int.
        if (result != null && result.categoryId == 0) {
            result.categoryId = Integer.valueOf(category);
        }
        return result;
    }

    private void updateProgramInfomation(ProgramInfo result) {
        Log.i(TAG, "updateProgramInfomation -------");
		// Does nothing once the activity is finishing, so delayed messages that arrive late are
		// ignored.
		if (!isFinishing()) {
			if (result != null) {
				// A program with a null or empty provider list is reported as disabled rather than
				// as a load failure.
				if (result.providers != null && result.providers.size() != 0) {
					Log.i(TAG, "result.providers ok");
					// Caching under result.id lets a later load of the same id take the cache path
					// in prepareDatasAndStartToPlay.
					PlayResultCache.getInstance().put(result.id, result);
					try {
						// Exceptions from the backend notification are swallowed so that playback
						// still starts.
						mBackendService.notifyProgramLoaded(result.id);
					} catch (Exception e) {
					}
					super.prepareDatasAndStartToPlay();
				} else {
					Log.i(TAG, "result.providers is null");
					showNotice(getString(R.string.program_disabled));
				}
			} else {
				Log.i(TAG, "result is null ---failed----");
				showNotice(getString(R.string.loading_program_failed));
			}
		}
	}
    
    private boolean getProgram(String category, String program) {
        return ProgramApi.requestProgramInfo(this, category, program);
    }
    
    private void showNotice(String message) {
        // The loading indicator is always hidden, but the text is shown only if the notice view
        // was found.
        mMainView.hideLoadingNotice();
        if (mEmptyResult != null) {
            mEmptyResult.setVisibility(View.VISIBLE);
            mEmptyResult.setText(message);
        }
    }

	@Override
	public void onResponse(Request request, int requestStatus, Response res) {
		// Only status 7 with a response is processed; other statuses are only logged and deliver
		// no result.
		if (res != null && requestStatus == 7) {
			ProgramInfo info = null;
			// Only state 1 with String data is parsed as JSON; any other state, data type or parse
			// error leaves info null, which is shown as a failure.
			if (res.getState() == 1) {
				Object obj = res.getResultData();
				if (obj instanceof String) {
					String json = null;
					try {
						json = (String) obj;
						ProgramParser parser = new ProgramParser();
						info = parser.parseProgram(JsonParser2.parseJson(json));
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
			onGetProgram(info);
		} else {
			
			Log.i(TAG, "some error occur !!!!!!");
		}
	}

	private void onGetProgram(ProgramInfo info) {
		long currentTime = SystemUtil.currentTimeMillis();
		long delayTime = currentTime - mStartTime;
		// This path always posts through the main handler, with zero delay once MIN_START_TIME has
		// passed; for example, 30 ms elapsed gives a 70 ms wait.
		long waitTime = delayTime < MIN_START_TIME ? MIN_START_TIME - delayTime : 0;
		Message msg = mMainHandler.obtainMessage(MSG_UPDATE_PROGRAM, info);
		mMainHandler.sendMessageDelayed(msg, waitTime);
		Log.v(TAG, "send MSG_UPDATE_PROGRAM_FETCH_RESULT message after " + (MIN_START_TIME - delayTime) + " ms");
	}
}
