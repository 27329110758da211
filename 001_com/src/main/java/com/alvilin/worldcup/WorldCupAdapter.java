package com.alvilin.worldcup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.common.image.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.BaseDataAdapter;
import com.alvilin.worldcup.model.WorldCupItem;

import java.util.ArrayList;
import java.util.List;

/** The matches of the world cup screen's current tab: teams and start time, one tile each. */
final class WorldCupAdapter extends BaseDataAdapter<WorldCupItem> {
    private final Context context;
    private final ImageLoader imageLoader;

    WorldCupAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        items = new ArrayList<WorldCupItem>();
    }

    void setData(List<WorldCupItem> data) {
        setItems(data == null ? new ArrayList<WorldCupItem>() : data);
    }

    /** The first match being played, else the first one. */
    int getDefaultPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).status == 1) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.worldcup_game_item_view, null);
        WorldCupItem item = items.get(position);
        ((TextView) view.findViewById(R.id.home_team)).setText(item.homeTeam);
        ((TextView) view.findViewById(R.id.guest_team)).setText(item.guestTeam);
        ((TextView) view.findViewById(R.id.game_time)).setText(item.time);
        return view;
    }
}
