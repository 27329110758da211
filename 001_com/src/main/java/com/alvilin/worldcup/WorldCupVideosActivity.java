/*
 * Shows the video groups for one match: the "id" extra selects the data and the "title" extra
 * becomes the heading. onCreate starts a HandlerThread and posts message 1, which fetches a
 * GroupList on that thread. Back on the UI thread, each group that has videos becomes one inflated
 * container view added to the vertical container. A null or empty list shows the failure prompt in
 * place of the loading icon. onDestroy drops pending messages and quits the thread.
 */
package com.alvilin.worldcup;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.DataApi;
import com.alvilin.common.api.impl.types.GroupList;
import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.livevideo.R;
import com.alvilin.worldcup.model.WorldCupGroup;
import com.alvilin.worldcup.widget.WorldCupVideoItemContainerView;

public class WorldCupVideosActivity extends AlvilinActivity
{
  LinearLayout container;
  ImageLoader imageLoader;
  LoadIcon loadIcon;
  /**
   * Written on the worker thread and then read by the runnable that thread posts to the UI thread.
   */
  GroupList groupList;
  private Handler handler;
  private TextView titleView;
  private HandlerThread handlerThread;
  String videoId;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.worldcup_detail_layout);
    this.loadIcon = ((LoadIcon)findViewById(R.id.progressBar));
    this.container = ((LinearLayout)findViewById(R.id.container_view));
    this.titleView = ((TextView)findViewById(R.id.world_cup_vs_title));
    this.videoId = getIntent().getStringExtra("id");
    this.titleView.setText(getIntent().getStringExtra("title"));
    this.loadIcon.showLoading(getString(R.string.program_list_load_prompt));
    this.imageLoader = ImageLoader.getInstance(this);
    if (this.handler == null)
    {
      this.handlerThread = new HandlerThread("worldcup_detail_thread");
      this.handlerThread.start();
      // The anonymous handler runs on the worker looper, and only message 1 does any work.
      this.handler = new Handler(this.handlerThread.getLooper())
      {
        public final void handleMessage(Message msg)
        {
          switch (msg.what)
          {
          case 1:
          {
            DataApi dataApi = DataApi.getInstance();
            // Without a DataApi instance nothing is posted, so the loading prompt stays up.
            if (dataApi != null)
            {
              WorldCupVideosActivity.this.groupList = dataApi.getGroupList(WorldCupVideosActivity.this.videoId);
              WorldCupVideosActivity.this.runOnUiThread(new Runnable()
              {
                public final void run()
                {
                  if ((WorldCupVideosActivity.this.groupList != null) && (!WorldCupVideosActivity.this.groupList.groups.isEmpty()))
                  {
                    int count = WorldCupVideosActivity.this.groupList.groups.size();
                    for (int i = 0; i < count; i++)
                    {
                      WorldCupGroup group = WorldCupVideosActivity.this.groupList.groups.get(i);
                      // A group with no videos produces no view.
                      if (group.videos.isEmpty())
                        continue;
                      WorldCupVideoItemContainerView groupView = (WorldCupVideoItemContainerView)View.inflate(WorldCupVideosActivity.this, R.layout.worldcup_video_item_layout, null);
                      // The image loader has to be set before bindGroup, which hands it to every
                      // item view it creates.
                      groupView.setImageLoader(WorldCupVideosActivity.this.imageLoader);
                      groupView.bindGroup(group);
                      WorldCupVideosActivity.this.container.addView(groupView);
                      WorldCupVideosActivity.this.loadIcon.hideLoading();
                      // Focus goes to the first row of the first group added.
                      View firstChild = WorldCupVideosActivity.this.container.getChildAt(0);
                      if ((firstChild instanceof WorldCupVideoItemContainerView))
                        ((WorldCupVideoItemContainerView)firstChild).focusFirstItem();
                    }
                  }
                  else
                  {
                    WorldCupVideosActivity.this.loadIcon.showLoading(WorldCupVideosActivity.this.getString(R.string.loading_program_failed));
                  }
                }
              });
            }
            break;
          }
          default:
            break;
          }
        }
      };
    }
    // Posted with no delay, so the fetch starts as soon as the worker looper handles it.
    this.handler.sendEmptyMessageDelayed(1, 0L);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.handler != null)
      this.handler.removeCallbacksAndMessages(null);
    if (this.handlerThread != null)
      this.handlerThread.quit();
  }
}
