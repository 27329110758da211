/*
 * Feeds a GridView with program cards built from VideoInfo items and also serves slices of the
 * same list through getRange. setPrograms adopts the first non-empty list and appends later ones
 * to it; getView binds poster, title, info text and a colored corner tag, loading the poster only
 * in preview mode 2. Two flags shape the work: initialLoad lets position 0 be fully bound only
 * once until resetInitialLoad or clear, and preloaded lets preload run once until clear.
 * refreshImages reloads posters for on-screen cards from the URL each card stores, and clear
 * empties the list in place and pauses image requests for the context.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.ProgramGridItem;
import com.alvilin.livevideo.widget.RangeDataSource;
import com.alvilin.livevideo.widget.VipTagHelper;
import com.alvilin.ui.ViewScaler;

import java.util.ArrayList;
import java.util.List;

public final class ProgramGridAdapter extends ImageListAdapter implements RangeDataSource {

    private Context context;
    /**
     * Set by the first bind of position 0; while true, later getView calls for position 0 return
     * the view without binding it.
     */
    private boolean initialLoad = false;
    private LayoutInflater inflater;

    public ProgramGridAdapter(Context context) {
        super(context);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestOptions = requestOptions.a(R.drawable.program_grid_item_loading_bg).b(R.drawable.program_grid_item_loading_bg);
    }

    /**
     * Null until the first non-empty setPrograms; the caller's list object is kept and later pages
     * are added to it.
     */
    List<VideoInfo> programs = null;

    /**
     * Null or empty input is ignored without a refresh; e.g. pages of 20 and 20 give a count of
     * 40.
     */
    public void setPrograms(List<VideoInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (this.programs != null) {
            this.programs.addAll(data);
            notifyDataSetChanged();
        } else {
            this.programs = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (programs == null) ? 0 : programs.size();
    }

    @Override
    public Object getItem(int arg0) {
        return (programs == null) ? null : programs.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids follow the poster URL hash, so two programs with the same poster share an id.
        return (programs == null) ? (long) arg0 : programs.get(arg0).poster.hashCode();
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        GridViewHolder view;
        View tmp;
        // A new card caches its child views in a holder stored as its tag; a reused card reads the
        // holder back instead of searching again.
        if (arg1 == null) {
            view = new GridViewHolder();
            tmp = inflater.inflate(R.layout.program_grid_item, null);
            view.image = (ImageView) tmp.findViewById(R.id.program_image);
            view.eps = (TextView) tmp.findViewById(R.id.program_eps);
            view.title = (TextView) tmp.findViewById(R.id.program_title);
            view.tag = (TextView) tmp.findViewById(R.id.program_tag);
            view.mark = (TextView) tmp.findViewById(R.id.program_mark);
            view.vipType = (ImageView) tmp.findViewById(R.id.vip_type);
            view.imagePanel = (RelativeLayout) tmp.findViewById(R.id.program_image_panel);

            tmp.setTag(view);
        } else {
            view = (GridViewHolder) arg1.getTag();
            tmp = arg1;
        }
        // The first bind of position 0 proceeds and sets the flag; any later call for position 0
        // returns the view as it stands.
        if (arg0 == 0) {
            if (initialLoad) {
                Log.i("ProgramListAdapter", "临时加载,不需要做任何判断");
                return tmp;
            } else {
                initialLoad = true;
            }
        }

        // Hosts other than ProgramListActivity default to mode 2, which loads posters.
        int previewMode;
        if (context instanceof ProgramListActivity) {
            previewMode = ((ProgramListActivity) context).getPreviewMode();
        } else {
            previewMode = 2;
        }
        modelProvider.a(view.image);
        final VideoInfo program = programs.get(arg0);

        ((ProgramGridItem) tmp).setImageUrl(program.poster);

        // only preview mode 2 loads the poster, other modes show the placeholder
        if (previewMode == 2) {
            loadImage(program.poster, view.image);
        } else {
            view.image.setImageResource(R.drawable.program_grid_item_loading_bg);
        }

        view.title.setText(program.title);
        if (view.mark != null) {
            // The mark text is filled in but kept invisible.
            view.mark.setVisibility(View.INVISIBLE);
            view.mark.setText(program.mark);
        }

        if (view.eps != null) {
            view.eps.setText(StringUtil.isEmpty(program.infoText) ? "" : program.infoText);
            view.eps.setVisibility(View.VISIBLE);
        }

        if (program != null) {
            if (view.tag != null) {
                view.tag.setVisibility(View.GONE);
            }
            // The corner tag is hidden first so a reused card does not keep an old tag, and it is
            // shown again only when no big VIP tag is shown and the tag text is non-empty.
            if (!VipTagHelper.showBigVipTag(view.vipType, program.vipTypes)) {
                if (view.tag != null && StringUtil.isNotEmpty(program.cornerTagText)) {
                    view.tag.setVisibility(View.VISIBLE);
                    // Matching ignores case; "orange" uses the yellow background and any unknown
                    // type falls back to red.
                    if ("green".equalsIgnoreCase(program.cornerTagType)) {
                        view.tag.setBackgroundResource(R.drawable.program_tag_green_bg);
                    } else if ("red".equalsIgnoreCase(program.cornerTagType)) {
                        view.tag.setBackgroundResource(R.drawable.program_tag_red_bg);
                    } else if ("blue".equalsIgnoreCase(program.cornerTagType)) {
                        view.tag.setBackgroundResource(R.drawable.program_tag_blue_bg);
                    } else if ("orange".equalsIgnoreCase(program.cornerTagType)) {
                        view.tag.setBackgroundResource(R.drawable.program_tag_yellow_bg);
                    } else if ("purple".equalsIgnoreCase(program.cornerTagType)) {
                        view.tag.setBackgroundResource(R.drawable.program_tag_purple_bg);
                    } else {
                        view.tag.setBackgroundResource(R.drawable.program_tag_red_bg);
                    }
                    view.tag.setText(program.cornerTagText);
                    // A single-character tag gets padding scaled from 16 instead of 7, widening
                    // its short label.
                    if (program.cornerTagText.length() == 1) {
                        view.tag.setPadding(ViewScaler.scaleWidthLinear(16), 0, ViewScaler.scaleWidthLinear(16), 0);
                    } else {
                        view.tag.setPadding(ViewScaler.scaleWidthLinear(7), 0, ViewScaler.scaleWidthLinear(7), 0);
                    }
                } else if (view.tag != null) {
                    view.tag.setVisibility(View.GONE);
                }
            }
        }

        return tmp;
    }

    public void resetInitialLoad() {
        this.initialLoad = false;
    }

    @Override
    public List<VideoInfo> getRange(int start, int size) {
        LogUtil.d("ProgramListAdapter", "getPrograms");
        ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
        int total = getCount();
        for (int i = start; i < start + size && i < total; i++) {
            result.add(programs.get(i));
        }
        return result;
    }

    /**
     * Each visible child is cast to ProgramGridItem and its poster is reloaded from the URL it
     * stored when bound.
     */
    public void refreshImages(GridView gridView) {
        int count = gridView.getChildCount();
        for (int i = 0; i < count; i++) {
            ProgramGridItem tmp = (ProgramGridItem) gridView.getChildAt(i);
            if (tmp != null) {
                loadImage(tmp.getImageUrl(), tmp.getImageView());
            }
        }
        Log.v("ProgramListAdapter", "refresh image for " + count + " child view");
    }

    private void loadImage(String url, ImageView imageView) {
        requestManager.load(url).apply(requestOptions).listener(new com.bumptech.glide.request.RequestListener() {
            @Override
            public boolean a(GlideException exception) {
                return false;
            }

            @Override
            public boolean a(Object resource) {
                return false;
            }
        }).into(imageView);
    }

    @Override
    protected String getItemUrl(Object obj) {
        VideoInfo program = (VideoInfo) obj;
        return program != null ? program.poster : null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected Object getItem2(int position) {
        return programs != null ? programs.get(position) : null;
    }

    /**
     * initialLoad is reset even with no list; otherwise the list is emptied in place, so the next
     * setPrograms appends to it rather than adopting a new list.
     */
    public void clear() {
        Log.v("ProgramListAdapter", "removeAll");
        initialLoad = false;
        if (programs != null) {
            preloaded = false;
            programs.clear();
            ImageLoaderManager.getInstance().pauseRequests(context);
            notifyDataSetChanged();
        }
    }

    public static final class GridViewHolder {
        RelativeLayout imagePanel;
        ImageView image;
        TextView title, eps, tag, mark;
        ImageView vipType;
    }

    /**
     * Guards preload so it runs once per filled list until clear resets it.
     */
    private boolean preloaded = false;

    /**
     * More than 15 items request positions 5 to 14; 6 to 15 items request 5 up to the last, e.g.
     * 12 items give 7 requests; 5 or fewer request nothing but still set the flag. Any error is
     * caught and printed, so preload does not throw to its caller.
     */
    public void preload() {
        LogUtil.d("ProgramListAdapter", "preload");
        try {
            if (programs != null && !preloaded) {
                if (programs.size() > 15) {
                    for (int i = 5; i < 15; i++) {
                        requestManager.a(programs.get(i).poster).a(requestOptions).a(modelProvider.a()[0], modelProvider.a()[1]);
                    }
                } else if (programs.size() > 5) {
                    for (int i = 5; i < programs.size(); i++) {
                        requestManager.a(programs.get(i).poster).a(requestOptions).a(modelProvider.a()[0], modelProvider.a()[1]);
                    }
                }

                preloaded = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
