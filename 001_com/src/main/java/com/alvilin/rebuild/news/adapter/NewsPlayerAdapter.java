package com.alvilin.rebuild.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvilin.livevideo.R;
import com.alvilin.rebuild.news.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The news clips as large cards: picture, title, play progress and loading mark. The clip that
 * plays shows over its card's picture (or, in touch mode, in the card's own surface); a focused or
 * clicked card tells the item listener, a card laid out tells the player callback.
 */
public class NewsPlayerAdapter extends RecyclerView.Adapter<NewsPlayerAdapter.Holder> {
    private final Context mContext;
    private final List<NewsEntity> mNews = new ArrayList<NewsEntity>();
    private RecyclerView mRecyclerView;
    private PlayerItemListener mItemListener;
    private PlayerCallback mCallback;
    private boolean mTouchMode;
    private boolean mFocusMoveEnabled;

    public interface PlayerItemListener {
        void onItemFocused(int position);

        void onItemClick(int position);
    }

    public interface PlayerCallback {
        void onItemLaidOut(int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final SurfaceView surface;
        final ProgressBar progress;
        final View loading;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.news_player_image);
            surface = itemView.findViewById(R.id.news_player_surface);
            progress = itemView.findViewById(R.id.news_player_progress);
            loading = itemView.findViewById(R.id.news_player_loading);
            title = itemView.findViewById(R.id.news_player_title);
        }
    }

    public NewsPlayerAdapter(Context context) {
        mContext = context;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setPlayerItemListener(PlayerItemListener listener) {
        mItemListener = listener;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    public void setTouchMode(boolean touchMode) {
        mTouchMode = touchMode;
    }

    /** Whether focus may leave a card sideways (left, to the news list). */
    public void setFocusMoveEnabled(boolean enabled) {
        mFocusMoveEnabled = enabled;
    }

    public void setData(List<NewsEntity> news) {
        mNews.clear();
        mNews.addAll(news);
        notifyDataSetChanged();
    }

    private Holder holder(int index) {
        return mRecyclerView == null || index < 0 ? null
                : (Holder) mRecyclerView.findViewHolderForAdapterPosition(index);
    }

    public SurfaceView getSurfaceView(int index) {
        Holder holder = holder(index);
        return holder == null ? null : holder.surface;
    }

    public ImageView getImageView(int index) {
        Holder holder = holder(index);
        return holder == null ? null : holder.image;
    }

    public ProgressBar getProgressBar(int index) {
        Holder holder = holder(index);
        return holder == null ? null : holder.progress;
    }

    public void showLoading(int index) {
        Holder holder = holder(index);
        if (holder != null) {
            holder.loading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading(int index) {
        Holder holder = holder(index);
        if (holder != null) {
            holder.loading.setVisibility(View.GONE);
        }
    }

    /** The card's clip stopped: its progress back to the start. */
    public void pauseItem(int index) {
        Holder holder = holder(index);
        if (holder != null) {
            holder.progress.setProgress(0);
        }
    }

    /** The card shows its clip: in touch mode in its own surface. */
    public void resetItem(int index) {
        Holder holder = holder(index);
        if (holder != null) {
            holder.surface.setVisibility(mTouchMode ? View.VISIBLE : View.GONE);
        }
    }

    /** Back from full screen: the card shows its clip again. */
    public void onPlayStopped(int index) {
        resetItem(index);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_news_player, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NewsEntity news = mNews.get(position);
        holder.title.setText(news.title);
        holder.progress.setMax(1000);
        holder.progress.setProgress(0);
        Glide.with(mContext.getApplicationContext()).load(news.image).into(holder.image);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mItemListener != null) {
                    mItemListener.onItemFocused(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                return keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT && !mFocusMoveEnabled;
            }
        });
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onItemLaidOut(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNews.size();
    }
}
