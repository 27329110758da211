/*
 * Handles a search click: it records the click and entrance-path statistics, reports a page event,
 * then starts the search activity through an intent action.
 */
package com.alvilin.launcher.newui.controller;

import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.R;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public class SearchController {

    private Context context;

    public SearchController(Context context){
        this.context = context;
    }

    public void onSearchClick(String pagePosition){
        try{
            String searchName = context.getResources().getString(R.string.search);
            HomePageStatistics.getInstance().onClick(searchName);
            // The entrance is the page position and the search label joined by an underscore. For
            // example, position "p2" gives "p2_" followed by the label.
            PathStatistics.getInstance().pushEntrance(pagePosition + "_" + searchName);
            StatisticEvent<String, Object> pageEvent = StatisticEventBuilder.buildPage("\u9996\u9875", "\u641c\u7d22");
            ServiceBindHelper.reportStat(pageEvent);
            Intent intent = new Intent("alvilin.intent.action.MY_BOX.SEARCH");
            // The intent carries a false from_launcher flag and a true start-from-main-activity
            // flag.
            intent.putExtra("from_launcher", false);
            // The event path is attached only when the builder returned an event.
            if(pageEvent != null){
                intent.putExtra("parent_events", pageEvent.buildEventPath());
            }
            intent.putExtra("intent.extra.STARTFROMMAINACTIVITY", true);
            SystemUtil.startActivity(context, intent);
        }catch (Exception e){
            // Any exception from statistics or the activity launch is caught and printed, so the
            // click handler never throws.
            e.printStackTrace();
        }
    }

}
