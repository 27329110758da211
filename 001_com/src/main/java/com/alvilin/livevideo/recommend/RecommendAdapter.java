/*
 * RecyclerView adapter that binds recommended programs into StandardProgramItemView rows. Posters
 * load through a Glide-based loader owned by the adapter, and item clicks go to a listener set by
 * the owner. The list comes from setPrograms and is capped at twelve rows. Each bind installs a
 * fresh ItemClickListener holding that row's program.
 */
package com.alvilin.livevideo.recommend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.recommend.model.RecommendProgram;
import com.alvilin.livevideo.recommend.widget.StandardProgramItemView;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter{
    private List<RecommendProgram>      programs;
    private Context               context;
    private ImageLoadManager imageLoader;
    /**
     * Package-visible so that ItemClickListener can read it on each click.
     */
    OnItemClickListener    itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(RecommendProgram program);
    }

    private static class ProgramViewHolder extends RecyclerView.ViewHolder {
        public ProgramViewHolder(StandardProgramItemView itemView) {
            super(itemView);
        }
    }

    /**
     * Only stores the reference without sending any change notification, so the list redraws only
     * once the adapter is notified.
     */
    public void setPrograms(List<RecommendProgram> programs) {
        this.programs = programs;
    }

    public RecommendAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(this.context);
        // The field is still null in the constructor, so each adapter builds its own loader with
        // high priority, no animation and on-disk caching of source data.
        if (imageLoader == null) {
            imageLoader = new ImageLoadManager(new GlideImageLoader(this.context,
                new RequestOptions().priority(Priority.HIGH).dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)));
        }
    }

    // shows at most 12 programs
    @Override
    public int getItemCount() {
       // For example, 20 programs give 12 rows, 5 give 5, and a null list gives 0.
       return programs == null ? 0 : (programs.size() < 12 ? programs.size() : 12);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder always returns a ProgramViewHolder wrapping a
        // StandardProgramItemView.
        StandardProgramItemView itemView = (StandardProgramItemView) ((ProgramViewHolder) holder).itemView;
        RecommendProgram program = programs.get(position);
        holder.itemView.setOnClickListener(new ItemClickListener(this, program));

        // Prefers the vertical poster (stored as detail) and falls back to the regular poster.
        if (!TextUtils.isEmpty(program.detail)) {
            imageLoader.load(itemView.getPosterImageView(), program.detail, null);
        } else {
            imageLoader.load(itemView.getPosterImageView(), program.poster, null);
        }

        // Strips that marker text from the score and writes the result back into the model object
        // itself. Scores parsed by RecommendApi come from optString, so they are never null.
        program.score = program.score.replace("更新", "");
        itemView.getEpisodeOrGradeTextView().setText(program.score);
        itemView.getFocusTitleTextView().setText(program.title);
        itemView.getUnFocusTitleTextView().setText(program.title);
        
        // Both branches set the text and visibility, because recycled views keep whatever state an
        // earlier row left.
        if (!TextUtils.isEmpty(program.extra)) {
            itemView.getRecommendTextView().setText(program.extra);
            itemView.setRecommendTextViewVisibility(View.VISIBLE);
        } else {
            itemView.getRecommendTextView().setText("");
            itemView.setRecommendTextViewVisibility(View.GONE);
        }
        
        // Shows the VIP tag only when the type is exactly "vip"; otherwise it hides the tag again
        // on a recycled view.
        if("vip".equals(program.type)){
            itemView.getVipTagImageView().setVisibility(View.VISIBLE);
        } else {
            itemView.getVipTagImageView().setVisibility(View.GONE);
        }
       
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StandardProgramItemView view = new StandardProgramItemView(context);
        return new ProgramViewHolder(view);
    }

}
