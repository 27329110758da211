/*
 * Player options menu with arrow selectors for aspect ratio, video source, decoder and auto-skip,
 * plus a favourite button backed by the bookmark store. Callers supply the callback, provider
 * list, source index, channel info and favourite mode through the setters, then call refresh,
 * which fills every selector and wires its listener; choices go back through the callback or the
 * source listener. Each interaction also calls the stored key listener with key code 0 and a null
 * event, and real key events pass through that listener before normal dispatch. The public
 * receiver, once a caller registers it, reloads the sources or the favourite state.
 */
package com.alvilin.videoplayer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.launcher.settings.BootSettings;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.BookmarkManager;
import com.alvilin.livevideo.model.Bookmark;
import com.alvilin.livevideo.widget.SelectedMoveScrollView;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.remote.types.ChannelInfo;
import com.alvilin.remote.types.Provider;
import com.alvilin.tv.channel.view.ArrowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionMenuLayout extends LinearLayout {
    
    private Context context;
    private ArrowView ratioView;
    private ArrowView sourceView;
    private ArrowView decoderView;
    private ArrowView skipView;
    
    private ImageView favButton;
    private TextView descriptionText;
    /**
     * Index 0 is the icon for a bookmarked channel and index 1 for one that is not; refresh swaps
     * the pair according to the favourite mode.
     */
    private int[] favIcons = {R.drawable.icon_faved, R.drawable.icon_unfav};;
    private boolean favorite = false;
    /**
     * Whether the current channel is in the bookmark store; recomputed by refreshFavorite and
     * toggled by the favourite button.
     */
    public boolean bookmarked;
    
    private BookmarkManager bookmarkManager;
    MenuCallback callback;
    private List<Provider> providers;
    private ChannelInfo channelInfo;
    /**
     * Entry selected when the source list is rebuilt, read by refreshSources.
     */
    private int sourceIndex;
    /**
     * Kept here instead of being registered with the View, so only dispatchKeyEvent and handleKey
     * ever call it.
     */
    private OnKeyListener keyListener;
    private SelectedMoveScrollView.SelectionListener sourceSelectedListener;
    
    public OptionMenuLayout(Context context) {
        super(context);
        this.context = context;
        initBookmarkManager();
    }
    
    public OptionMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBookmarkManager();
    }

    private void initBookmarkManager() {
        bookmarkManager = BookmarkManager.getInstance(context);
    }
    
    public final void setCallback(MenuCallback callback) {
        this.callback = callback;
    }
    
    public final void setProviders(List<Provider> providers) {
        this.providers = providers;
    }
    
    public final void setSourceIndex(int index) {
        sourceIndex = index;
    }
    
    public final void setChannelInfo(ChannelInfo info){
        channelInfo = info;
    }
    
    public final void setSourceSelectedListener(SelectedMoveScrollView.SelectionListener listener) {
        sourceSelectedListener = listener;
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        ratioView = (ArrowView) findViewById(R.id.ratio);
        sourceView = (ArrowView) findViewById(R.id.source);
        descriptionText = (TextView) findViewById(R.id.descriptionText);
        favButton = (ImageView) findViewById(R.id.fav);
        decoderView = (ArrowView) findViewById(R.id.decoder);
        skipView = (ArrowView) findViewById(R.id.doskip);
        bookmarkManager = BookmarkManager.getInstance(context);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key listener gets the first chance at every key event, and a true result consumes it
        // before the children see it.
        if (handleKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * callback, providers and channelInfo must be set first, since the ratio, source and favourite
     * steps dereference them without checks. The favourite flag picks the icon pair and caption
     * only when channel info exists; otherwise the previous pair stays.
     */
    public final void refresh() {
        if (channelInfo != null) {
            if (favorite){
                favIcons = new int[]{R.drawable.icon_faved, R.drawable.icon_unfav};
                descriptionText.setText(context.getString(R.string.add_fav));
            }else{
                favIcons = new int[]{R.drawable.icon_followed, R.drawable.icon_unfollowed};
                descriptionText.setText(context.getString(R.string.add_zhuiju));
            }
        }
        ratioView.setData(callback.getRatioNames(), callback.getRatioIndex());
        ratioView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView v, int pos) {
                handleKey(null);
                Log.d("live video", "switch ratio to: " + pos);
                callback.setRatio(pos);
            }
        });
        refreshSources();
        
        List<String> deconders;
        int selData;
        // Without NEON support only the second decoder name is offered, at index 0. With NEON the
        // full list is shown from the stored choice, except that a stored 2 is shown as index 0.
        if (!AbsMediaPlayer.has_NEON()) {
            deconders = Arrays.asList(context.getResources().
                    getStringArray(R.array.SettingDecoderNames)[1]);
            selData = 0;
            decoderView.setData(deconders, selData);
        } else {
            deconders = Arrays.asList(context.getResources().
                    getStringArray(R.array.SettingDecoderNames));
            selData = BootSettings.getDecoder(context);
            if (selData == 2) selData = 0;
            decoderView.setData(deconders, selData);
        }
        
        decoderView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView view, int position) {
                handleKey(null);
                Log.d("live video", "switch decoder to: " + position);
                // A one-entry selector occurs only in the non-NEON case, so no decoder switch is
                // sent there.
                if (view.getCount() != 1) {
                    callback.setDecoder(position);
                }
            }
        });      
        
        refreshFavorite();
        List<String> skips;
        int skipIndex;
        skips = Arrays.asList(context.getResources().
                getStringArray(R.array.SettingSkipNames));
        // The stored skip setting is used directly as the list index.
        skipIndex = BootSettings.getSkip(context);
        skipView.setData(skips, skipIndex);
        skipView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {

            @Override
            public void onItemSelected(ArrowView view, int position) {
                boolean isSkip;
                int textId;
                // Even positions turn auto-skip off and odd ones turn it on, each with its own
                // caption; a negative position gives -1 and returns without calling back.
                switch (position % 2) {
                    case 0:
                        isSkip = false;
                        textId = R.string.dont_auto_skip;
                        break;
                    case 1:
                        isSkip = true;
                        textId = R.string.do_auto_skip;
                        break;
                    default:
                        return;
                }
                callback.setAutoSkip(textId, isSkip);
            }
        });
    }
    
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        keyListener = l;
    }
    
    /**
     * Returns false when no listener is set, letting the event dispatch normally; for the null
     * events sent by the selector and button listeners the result is ignored.
     */
    private boolean handleKey(KeyEvent event) {
        if (keyListener != null) {
            return keyListener.onKey(this, 0, event);
        }
        return false;
    }
    
    /**
     * Rebuilds the source names in provider order, so providers must be non-null. The selector's
     * listener is replaced on each call, so the latest call's listener is the one in use.
     */
    private void refreshSources() {
        List<String> names = new ArrayList<String>();
        for (Provider provider : providers) {
            names.add(provider.name);
        }
        sourceView.setNotifyPolicy(1);
        sourceView.setData(names, sourceIndex);
        sourceView.setOnItemSelectedLinstener(new ArrowView.OnItemSelectedLinstener() {
            @Override
            public void onItemSelected(ArrowView view, int position) {
                handleKey(null);
                Log.d("live video", "switch source to " + position);
                if (sourceSelectedListener != null) {
                    sourceSelectedListener.onItemChosen(position);
                }
            }
        });
    }
    
    /**
     * Reads the bookmark state for the current channel id and sets the matching icon. The button
     * toggles: when not bookmarked it copies the channel's fields into a new Bookmark and keeps
     * addBookmark's result as the new state; otherwise it removes the id and clears the flag.
     * Either way the icon follows the new state.
     */
    private void refreshFavorite() {
        bookmarked = bookmarkManager.findBookmark(channelInfo.id) != null;
        favButton.setImageResource(bookmarked ? favIcons[0] : favIcons[1]);
        favButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                handleKey(null);
                if (!bookmarked) {
                    Bookmark newBookmark = new Bookmark();
                    newBookmark.title = channelInfo.title;
                    newBookmark.poster = channelInfo.poster;
                    newBookmark.type = channelInfo.type;
                    newBookmark.tag = channelInfo.tag;
                    newBookmark.description = channelInfo.description;
                    newBookmark.id = channelInfo.id;
                    bookmarked = bookmarkManager.addBookmark(newBookmark);
                    Log.d("live video", "has added to bookmark");
                } else {
                    bookmarkManager.removeBookmark(channelInfo.id);
                    bookmarked = false;
                    Log.d("live video", "has deleted from bookmark");
                }
                
                favButton.setImageResource(bookmarked ? favIcons[0] : favIcons[1]);
            }
        });
    }
    
    /**
     * Only the source and ratio selectors are torn down here.
     */
    public final void release() {
        sourceView.onDestory();
        ratioView.onDestory();
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
    
    /**
     * Not registered by this view; whoever owns the menu must register and unregister it. Actions
     * other than the two handled are ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, final android.content.Intent intent) {
            if ("intent.action.VIDEO_SOURCE".equals(intent.getAction())) {
                refreshSources(); 
            } else if ("intent.action.FAV".equals(intent.getAction())) {
                refreshFavorite();
            }
        }
    };
}
