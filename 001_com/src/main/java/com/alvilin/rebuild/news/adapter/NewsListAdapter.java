package com.alvilin.rebuild.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.rebuild.news.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/** The news titles beside the player; the one playing is marked, a click plays one. */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.Holder> {
    private final Context mContext;
    private final List<NewsEntity> mNews = new ArrayList<NewsEntity>();
    private RecyclerView mRecyclerView;
    private int mSelected = -1;
    public ItemListener mItemListener;

    public interface ItemListener {
        void onItemClick(int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_item_title);
        }
    }

    public NewsListAdapter(Context context) {
        mContext = context;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setData(List<NewsEntity> news) {
        mNews.clear();
        mNews.addAll(news);
        notifyDataSetChanged();
    }

    public void setSelected(int index) {
        int old = mSelected;
        mSelected = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_news_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.title.setText(mNews.get(position).title);
        holder.itemView.setSelected(position == mSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNews.size();
    }
}
