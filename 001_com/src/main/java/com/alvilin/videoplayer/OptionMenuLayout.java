/*
 * Fills a player option menu from a LiveVideoInfo and forwards user choices to listeners.
 * bindVideoInfo sets up the aspect-ratio, decoder, source and episode arrow selectors, the
 * favorite toggle and the source-link click. Selections go to the EpisodeSelectListener, and the
 * source-link click goes to the SourceLinkListener. Both listeners are read when the event
 * happens, so they can be set before or after binding. onFinishInflate must have run before
 * bindVideoInfo, since that is where the child views are looked up. Touch and key events are
 * offered to a privately stored key listener before normal dispatch.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.data.model.video.DefinitionUtils;
import com.alvilin.common.data.model.video.VideoSource;
import com.alvilin.common.entity.livevideo.LiveVideoInfo;
import com.alvilin.base.util.Logger;
import com.alvilin.common.widget.ArrowView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.util.SourceNameFormatter;
import com.alvilin.livevideo.widget.EpisodeMenu;

import java.util.ArrayList;
import java.util.List;

public class OptionMenuLayout extends LinearLayout {
    // 收藏状态图标：[已收藏, 未收藏]
    int[] iconIds = new int[]{R.drawable.icon_faved,
            R.drawable.icon_unfav};

    private ArrowView ratioView;

    private ArrowView decoderView;

    private ArrowView sourceView;

    private TextView descriptionView;

    private LinearLayout decoderLayout;

    private LinearLayout episodesLayout;

    private TextView decoderTextView;

    private TextView episodesDescription;

    private ArrowView episodesView;

    private TextView sourceLinkView;

    ImageView favIcon;

    /**
     * Current favorite state: set from info.favored on bind, then flipped on each click of the
     * icon.
     */
    public boolean favored;

    VideoPlayerController.SourceLinkListener menuListener;

    EpisodeMenu.EpisodeSelectListener episodeListener;

    /**
     * Kept in this class's own field instead of View's listener, so it is reached only through
     * notifyKeyListener.
     */
    private View.OnKeyListener keyListener;

    public OptionMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private Context context;

    public OptionMenuLayout(Context context) {
        super(context);
        this.context = context;
    }

    public final void bindVideoInfo(LiveVideoInfo info) {
        // 将比例初始化，相当于bindratio
        RatioInfo ratio = info.ratio;
        if (ratio == null) {
            Logger.e("OptionMenuLayout", "initRatioView ratio is null");
        } else {
            ratioView.setItems(ratio.getItems(), ratio.getSelectedIndex());
            ratioView.setOnItemSelectedListener(new ArrowView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(ArrowView component, int selectedIndex) {
                    if (episodeListener != null) {
                        episodeListener.onRatioSelected(selectedIndex);
                    }
                }

            });
        }
        // 将解码方式初始化
        DecoderInfo episodeInfo = info.decoder;
        // When info.decoder is null, the decoder row's visibility is left as it was.
        boolean hasEpisodes = info.decoderEnabled;
        if (episodeInfo != null) {
            // 根据配置显示或隐藏解码方式

            decoderLayout.setVisibility(hasEpisodes ? View.VISIBLE
                    : View.GONE);
            decoderTextView.setVisibility(hasEpisodes ? View.VISIBLE
                    : View.GONE);
            // 需要显示时将解码方式初始化
            if (hasEpisodes) {
                decoderView.setItems(
                        episodeInfo.getItems(),
                        episodeInfo.getSelectedIndex());
                decoderView.setOnItemSelectedListener(new ArrowView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ArrowView component, int selectedIndex) {
                        // 状态为 1 时不响应选择
                        if (component.getState() != 1) {
                            if (episodeListener != null) {
                                episodeListener
                                        .onDecoderSelected(selectedIndex);
                            }
                        }
                    }
                });
            }
        }

        // 收藏收剧初始化。
        boolean isFavored = info.favored;
        boolean useFavLabel = info.singleVideo;
        // If favorites are disabled, no click listener is attached here, so the icon, label and
        // fav_layout container are all hidden.
        if (!info.favEnabled) {
            favIcon.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            findViewById(R.id.fav_layout).setVisibility(View.GONE);
        } else {
            // singleVideo selects favorite wording and icons; otherwise the follow icons are used.
            // The same flag also hides the episode selector further down.
            if (useFavLabel) {
                iconIds = new int[] {R.drawable.icon_faved,
                R.drawable.icon_unfav};
                descriptionView.setText(context
                        .getString(R.string.add_fav));
            } else {
                iconIds = new int[] {R.drawable.icon_followed,
                R.drawable.icon_unfollowed};
                descriptionView.setText(context
                        .getString(R.string.add_zhuiju));
            }
            favored = isFavored;
            favIcon.setImageResource(favored ? iconIds[0]
                    : iconIds[1]);
            favIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 先通知按键监听器
                    notifyKeyListener(null);
                    favored = !favored;
                    favIcon.setImageResource(favored ? iconIds[0]
                            : iconIds[1]);
                    if (episodeListener != null) {
                        episodeListener.onFavoriteChanged(favored);
                    }
                }
            });
        }
        // 服务器源初始化。
        List<VideoSource> sources = info.sources;
        int sourceIndex = info.sourceIndex;
        // An out-of-range index or a null list skips the whole source setup, so the selector keeps
        // its previous items and listener.
        if (sources == null || sourceIndex >= sources.size()
                || sourceIndex < 0) {
            Log.v("OptionMenuLayout",
            "illegal argument in init video source");
        } else {
            List<String> sourceNames = new ArrayList<String>();
            for (VideoSource source : sources) {
                String sourceName = SourceNameFormatter.format(context, source);
                // 根据清晰度选择对应的文字
                int definition = source.definition;
                int definitionId = R.string.definition_standard;
                // The 4K check comes first, so any definition of 5 or more gets the 4K label even
                // if a DefinitionUtils check would also match. Values that match no branch keep
                // the standard label.
                if (definition >= 5) {
                    definitionId = R.string.definition_4k;
                } else if (DefinitionUtils.isBlueRay(definition)) {
                    definitionId = R.string.definition_blue_ray;
                } else if (DefinitionUtils.isSuper(definition)) {
                    definitionId = R.string.definition_super;
                } else if (DefinitionUtils.isHigh(definition)) {
                    definitionId = R.string.definition_high;
                }
                // Each entry combines the formatted source name with the definition label through
                // the provider_definition template.
                sourceNames.add(context.getResources().getString(
                        R.string.provider_definition,
                        sourceName,
                        context.getResources().getString(definitionId)));
            }
            // The old items are cleared so that rebinding does not keep entries from a previous
            // video.
            sourceView.clearItems();
            sourceView.setItems(sourceNames, sourceIndex);
            sourceView.setOnItemSelectedListener(new ArrowView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrowView component, int selectedIndex) {
                    if (episodeListener != null) {
                        episodeListener.onSourceSelected(selectedIndex);
                    }
                }
            });
        }
        // 是否需要初始化选集菜单
        List<String> episodeNames = info.episodeNames;
        int episodeIndex = info.episodeIndex;
        boolean hideEpisodes = info.singleVideo;
        int episodeState = info.episodeState;
        if (!hideEpisodes) {
            setEpisodesVisible(true);
            episodesView.clearItems();
            List<String> datas = new ArrayList<String>();
            int selectedIndex = 0;
            // State 0 shows a single loading placeholder and state 1 a single failure placeholder,
            // both with index 0. Only state 2 uses the real names and episodeIndex. Any other
            // state leaves an empty list.
            switch (episodeState) {
                case 0:
                    String tips = getResources().getString(
                            R.string.menu_loading_episode);
                    datas.add(tips);
                    break;
                case 1:
                    tips = getResources().getString(
                            R.string.menu_loading_episode_failed);
                    datas.add(tips);
                    break;
                case 2:
                    selectedIndex = episodeIndex;
                    datas = episodeNames;
                    break;
            }
            episodesView.setItems(datas, selectedIndex);
            episodesView.setOnItemSelectedListener(new ArrowView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(ArrowView component, int selectedIndex) {
                    if (episodeListener != null) {
                        episodeListener.onEpisodeSelected(selectedIndex);
                    }
                }
            });
        } else {
            setEpisodesVisible(false);
        }
        sourceLinkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先通知按键监听器
                notifyKeyListener(null);
                if (menuListener != null) {
                    menuListener.onSourceLinkClick();
                }
            }
        });
        
    }

    public final void setEpisodeListener(EpisodeMenu.EpisodeSelectListener listener) {
        this.episodeListener = listener;
    }

    public final void setMenuListener(VideoPlayerController.SourceLinkListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ratioView = (ArrowView) findViewById(R.id.ratio);
        sourceView = (ArrowView) findViewById(R.id.source);
        descriptionView = (TextView) findViewById(R.id.descriptionText);
        favIcon = (ImageView) findViewById(R.id.fav);

        decoderView = (ArrowView) findViewById(R.id.decoder);
        decoderLayout = (LinearLayout) findViewById(R.id.decoder_layout);
        decoderTextView = (TextView) findViewById(R.id.decoder_text);

        episodesDescription = (TextView) findViewById(R.id.select_episodes_description);
        episodesLayout = (LinearLayout) findViewById(R.id.episodes_layout);
        episodesView = (ArrowView) findViewById(R.id.episodes);

        sourceLinkView = (TextView) findViewById(R.id.source_link);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 将事件转让
        notifyKeyListener((KeyEvent) null);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true result from the key listener consumes the event, and children never receive it.
        if (notifyKeyListener(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces View's version so the listener is only stored, not registered with the view.
     */
    public void setOnKeyListener(View.OnKeyListener listener) {
        // 不让widget调用原始方法
        keyListener = listener;
    }

    private boolean notifyKeyListener(KeyEvent event) {
        // The key code passed is always 0, and the event may be null. With no listener set, the
        // result is false.
        return keyListener != null ? keyListener.onKey(this, 0, event) : false;
    }

    private void setEpisodesVisible(boolean visible) {
        int vi = visible ? View.VISIBLE : View.GONE;
        episodesDescription.setVisibility(vi);
        episodesLayout.setVisibility(vi);
    }

    public final void refreshViews() {
        // The null checks let this run safely before inflation has assigned the selectors.
        if (decoderView != null) {
            decoderView.refresh();
        }
        if (episodesView != null) {
            episodesView.refresh();
        }
        if (sourceView != null) {
            sourceView.refresh();
        }
        if (ratioView != null) {
            ratioView.refresh();
        }
    }

    public final boolean isSourceMenuShown() {
        // Needs onFinishInflate to have assigned sourceView.
        return sourceView.isMenuShown();
    }
}
