/*
 * Shows the members bound to this device as a horizontal grid and lets the user remove one. On
 * create and on each new intent it registers a receiver for the member list, then broadcasts a
 * request for that list inside its own package. The receiver parses the JSON reply and hands the
 * list to a main-looper handler. The handler sizes the grid, filters the list by the "type" extra,
 * sets the title and installs a new adapter. Clicking a cell opens a bottom dialog, and confirming
 * sends a delete broadcast carrying that member as JSON.
 */
package com.tencent.ktsdk.projection.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.ktsdk.common.activity.BaseActivity;
import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.utils.AsynImageLoader;
import com.tencent.ktsdk.common.widget.FocusHighlightHelper;
import com.tencent.qqlive.projection.videoprojection.TvBindPhoneInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The "type" extra picks what the grid shows: -1 shows every member, 1 and 2 show complementary
 * subsets.
 */
public class UnBindActivity extends BaseActivity {
    private static final String TAG = UnBindActivity.class.getSimpleName();

    private Context mContext;
    private GridView mHorizontalGridView = null;
    private MyHandler mHandler;
    private ProgressBar loading = null;
    private TextView nomember = null;
    private TextView title = null;
    /**
     * Stays -1 when no intent or no "type" extra is present, which means the list is left
     * unfiltered.
     */
    private int type = -1;
    /**
     * Acts only on broadcasts whose explicit package equals this app's package; an intent with no
     * package set is ignored.
     */
    private BroadcastReceiver mProjectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getPackage()) && intent.getPackage().equals(context.getPackageName())) {
                if (intent.getAction().equals("projection_add_member")) {
                    Gson gson = new Gson();
                    // The "member" extra holds a JSON array, and Gson needs the TypeToken to build
                    // an ArrayList of TvBindPhoneInfo rather than generic maps.
                    ArrayList<TvBindPhoneInfo> tvBindPhoneInfos = gson.fromJson(intent.getStringExtra("member"),
                            new TypeToken<ArrayList<TvBindPhoneInfo>>() {
                            }.getType());
                    Log.d(TAG, "tvBindPhoneInfos = " + tvBindPhoneInfos + " size = " + tvBindPhoneInfos.size());

                    for (TvBindPhoneInfo t : tvBindPhoneInfos) {
                        Log.d(TAG, "member qqNick:" + t.qqNick);
                    }

                    // Any pending what=0 message is removed before sending, so when replies arrive
                    // in a burst only the newest list is rendered.
                    Message msg = mHandler.obtainMessage();
                    mHandler.removeMessages(0);
                    msg.what = 0;
                    msg.obj = tvBindPhoneInfos;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Registers before sending the request, so a reply broadcast is not delivered before the
     * receiver exists.
     */
    private void registAndSendAddMemberBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("projection_add_member");
        // From API 33 a receiver for these actions must state whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mProjectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mProjectionReceiver, filter);
        }

        Intent intent = new Intent("com.tencent.projection.get_member_data");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * A null member sends nothing; getTvBindPhoneInfoByPos returns null for an out-of-range
     * position, so that case ends here.
     */
    private void sendDeleteMemberBroadcast(TvBindPhoneInfo member) {
        if (member != null) {
            Intent intent = new Intent("request_projection_del_member");
            intent.putExtra("member", new Gson().toJson(member));
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which may read mClassName.
        mClassName = UnBindActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);
        mContext = this;

        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", -1);
            Log.d(TAG, "set type = " + this.type);
        }

        setContentView(ResHelper.getLayoutResIDByName(this, "kttv_projection_unbind"));
        mHorizontalGridView = (GridView) findViewById(ResHelper.getIdResIDByName(UnBindActivity.this, "gridview"));
        mHorizontalGridView.setStretchMode(GridView.NO_STRETCH);
        Log.d(TAG, " modify = 331");
        loading = (ProgressBar) findViewById(ResHelper.getIdResIDByName(UnBindActivity.this, "iv_loading"));
        title = (TextView) findViewById(ResHelper.getIdResIDByName(UnBindActivity.this, "title"));
        nomember = (TextView) findViewById(ResHelper.getIdResIDByName(UnBindActivity.this, "nomember"));
        // Built before the request goes out, because the receiver posts to mHandler as soon as a
        // reply arrives.
        mHandler = new MyHandler(this);
        registAndSendAddMemberBroadcast();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            Log.d(TAG, "onNewIntent set type = " + this.type);
            registAndSendAddMemberBroadcast();
        }

        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it keeps onDestroy from crashing in that case.
        try {
            unregisterReceiver(mProjectionReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Runs on the main looper, so view changes are made on the UI thread even though it is created
     * from the activity. The weak reference keeps a queued message from holding a destroyed
     * activity, and messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<UnBindActivity> act = null;
        private int mGridviewWidth;
        private int mItemWidth;
        private float mGensity;

        public MyHandler(UnBindActivity activity) {
            super(Looper.getMainLooper());
            act = new WeakReference<UnBindActivity>(activity);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Display density, used to turn the dp sizes in handleMessage into pixels.
            mGensity = dm.density;
        }

        @Override
        public void handleMessage(Message msg) {
            UnBindActivity activity = act.get();
            if (activity != null) {
                switch (msg.what) {
                    // Hides the spinner even when the list is null; the grid is then left
                    // unchanged.
                    case 0: {
                        activity.loading.setVisibility(View.INVISIBLE);
                        ArrayList<TvBindPhoneInfo> tvBindPhoneInfos = (ArrayList<TvBindPhoneInfo>) msg.obj;
                        if (activity.mHorizontalGridView != null && tvBindPhoneInfos != null) {
                            int itemCount = tvBindPhoneInfos != null ? tvBindPhoneInfos.size() : 0;
                            activity.mHorizontalGridView.setVisibility(View.VISIBLE);
                            // One column per member keeps all the members in a single row.
                            activity.mHorizontalGridView.setNumColumns(itemCount);

                            // The width is itemCount times 220dp plus 500dp, and each column is
                            // 200dp. For example, 3 members at density 2.0 give 3*220*2 + 500*2 =
                            // 2320 px for the grid and 400 px per column.
                            mGridviewWidth = (int) (itemCount * 220 * mGensity + 500 * mGensity);
                            mItemWidth = (int) (200 * mGensity);
                            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mGridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                            activity.mHorizontalGridView.setLayoutParams(mParams);
                            activity.mHorizontalGridView.setColumnWidth(mItemWidth);

                            // With type -1 the title counts and shows the whole list. Otherwise
                            // type 1 keeps members whose longinflag equals 12, and type 2 keeps
                            // the rest.
                            if (activity.type == -1) {
                                activity.title.setText("已绑定" + tvBindPhoneInfos.size() + "位成员");
                                activity.mHorizontalGridView.setAdapter(new MyGridViewAdapter(activity, tvBindPhoneInfos));
                            } else {
                                ArrayList<TvBindPhoneInfo> tvList = new ArrayList<TvBindPhoneInfo>();

                                for (int i = 0; i < tvBindPhoneInfos.size(); i++) {
                                    if ((activity.type == 1 && tvBindPhoneInfos.get(i).longinflag == 12) ||
                                            (activity.type == 2 && tvBindPhoneInfos.get(i).longinflag != 12)) {
                                        tvList.add(tvBindPhoneInfos.get(i));
                                    }
                                }

                                // The label is one of two fixed strings chosen by type; any type
                                // other than 1 gets the second string.
                                activity.title.setText("已绑定" + tvList.size() + "位" + (activity.type == 1 ? "微信" : "腾讯视频") + "成员");
                                activity.mHorizontalGridView.setAdapter(new MyGridViewAdapter(activity, tvList));
                            }

                            // The empty-state text is shown whenever the adapter just installed
                            // has no items, including when filtering removed every member.
                            if (activity.mHorizontalGridView.getAdapter().getCount() == 0) {
                                activity.nomember.setVisibility(View.VISIBLE);
                            } else {
                                activity.nomember.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the list it was given without copying it. A new adapter is created for every list the
     * handler receives.
     */
    static class MyGridViewAdapter extends BaseAdapter {
        private WeakReference<UnBindActivity> act = null;
        private ArrayList<TvBindPhoneInfo> tvBindPhoneInfos = null;
        private FocusHighlightHelper.DefaultItemFocusHighlight mFocusHighlight = null;
        /**
         * Position of the last clicked cell; 0 until a click happens.
         */
        private int mSelectedPos = 0;

        public MyGridViewAdapter(UnBindActivity activity, ArrayList<TvBindPhoneInfo> objs) {
            act = new WeakReference<UnBindActivity>(activity);
            tvBindPhoneInfos = objs;
            mFocusHighlight = new FocusHighlightHelper.DefaultItemFocusHighlight(1, false);
        }

        /**
         * Shared by every cell, so the highlight follows whichever cell gains or loses focus.
         */
        private View.OnFocusChangeListener mItemFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange mItemFocusChangeListener");
                setFocusChange(v, hasFocus);
            }
        };

        private View.OnClickListener mItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick mItemClickListener");
                if (act.get() != null) {
                    // Remember which item was clicked so the dialog acts on it
                    mSelectedPos = act.get().mHorizontalGridView.getPositionForView(v);
                    // The position is read back through the grid's current adapter and fixed in a
                    // final local, so the OK button acts on this click's cell.
                    final int pos = ((MyGridViewAdapter) act.get().mHorizontalGridView.getAdapter()).getSelectedPosition();
                    Log.d(TAG, "onClick " + pos);

                    // 把当前设为失焦点
                    setFocusChange(false);

                    final AlertDialog myDialog = new AlertDialog.Builder(act.get()).create();
                    // The dialog is shown before its window is configured, because getWindow
                    // content and attributes are set on the shown dialog here.
                    myDialog.show();
                    Window window = myDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setContentView(ResHelper.getLayoutResIDByName(v.getContext(),
                            "kttv_projection_unbind_dialog"));
                    WindowManager.LayoutParams mParams = window.getAttributes();
                    DisplayMetrics dm = new DisplayMetrics();
                    act.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    mParams.width = dm.widthPixels;
                    // The dialog is full screen width and one third of the height, e.g. 1920x1080
                    // gives 1920x360 px, anchored to the bottom by the gravity above.
                    mParams.height = (dm.heightPixels / 3);
                    window.setAttributes(mParams);
                    myDialog.getWindow().findViewById(ResHelper.getIdResIDByName(v.getContext(),
                            "ok")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the activity is gone, the OK button does nothing and the dialog
                            // stays open.
                            if (act.get() != null) {
                                TvBindPhoneInfo tv = getTvBindPhoneInfoByPos(pos);
                                act.get().sendDeleteMemberBroadcast(tv);
                                myDialog.dismiss();
                            }
                        }
                    });
                    // Cancel only dismisses. Both buttons therefore end in the dismiss listener,
                    // which refocuses the cell.
                    myDialog.getWindow().findViewById(ResHelper.getIdResIDByName(v.getContext(),
                            "cancel")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setFocusChange(true);
                        }
                    });
                }
            }
        };

        @Override
        public int getCount() {
            return tvBindPhoneInfos != null ? tvBindPhoneInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; callers get members through tvBindPhoneInfos and
            // getTvBindPhoneInfoByPos instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(act.get()).inflate(ResHelper.getLayoutResIDByName(parent.getContext(),
                    "kttv_projection_unbind_multi_grid_item"), parent, false);
            ImageView iv = (ImageView) v.findViewById(ResHelper.getIdResIDByName(v.getContext(), "iv"));
            TextView tx = (TextView) v.findViewById(ResHelper.getIdResIDByName(v.getContext(), "tx"));
            TextView tip = (TextView) v.findViewById(ResHelper.getIdResIDByName(v.getContext(), "tip"));
            ImageView shap = (ImageView) v.findViewById(ResHelper.getIdResIDByName(v.getContext(), "shap"));
            TvBindPhoneInfo tv = tvBindPhoneInfos.get(position);
            tx.setText(tv.qqNick);
            tip.setText(tv.phoneName);
            // The overlay starts hidden and is shown only by setFocusChange when the cell gains
            // focus.
            shap.setVisibility(View.INVISIBLE);
            // Loads the avatar from qPic in the background and uses the default avatar drawable as
            // the placeholder.
            AsynImageLoader.getInstance().showImageAsyn(iv, tv.qPic,
                    ResHelper.getDrawableResIDByName(act.get(), "kttv_projection_default_avatar"), true);
            v.setOnFocusChangeListener(mItemFocusChangeListener);
            v.setOnClickListener(mItemClickListener);
            return v;
        }

        /**
         * Used by the click listener to read the clicked position back through the grid's adapter.
         */
        public int getSelectedPosition() {
            return mSelectedPos;
        }

        /**
         * Returns null for a null list or a position outside 0..size-1 rather than throwing.
         */
        private TvBindPhoneInfo getTvBindPhoneInfoByPos(int pos) {
            TvBindPhoneInfo tv = null;
            if (tvBindPhoneInfos != null && pos >= 0 && pos < tvBindPhoneInfos.size()) {
                tv = tvBindPhoneInfos.get(pos);
            }
            return tv;
        }

        /**
         * Applies the focus scale effect and shows or hides both the "shap" and "delete_tip"
         * images together. Either image may be missing from the layout, so each lookup is
         * null-checked.
         */
        private void setFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                Log.d(TAG, "setFocusChange dddd");
                if (v != null && mFocusHighlight != null) {
                    mFocusHighlight.onItemFocused(v, hasFocus);
                }
                ImageView iv = (ImageView) v.findViewById(ResHelper.getIdResIDByName(v.getContext(), "shap"));
                if (iv != null) {
                    iv.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
                ImageView iv1 = (ImageView) v.findViewById(ResHelper.getIdResIDByName(v.getContext(), "delete_tip"));
                if (iv1 != null) {
                    iv1.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        /**
         * Acts on the grid's currently focused child. If nothing has focus, that child is null and
         * the call has no effect.
         */
        private void setFocusChange(boolean hasFocus) {
            if (act.get() != null) {
                // 找到被选中的item

                View v = act.get().mHorizontalGridView.getFocusedChild();
                setFocusChange(v, hasFocus);
            }
        }
    }
}
