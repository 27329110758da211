/*
 * One video tile. bindVideo fills the intro, duration and poster, and a click opens
 * PlayLoadActivity for the bound video. Selection plays a zoom animation. Pressed-state changes
 * and poster image changes both invalidate the whole root view rather than just this tile.
 */
package com.alvilin.worldcup.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.VideoInfo;
import com.alvilin.common.image.ImageLoader;
import com.alvilin.common.util.AnimUtils;
import com.alvilin.common.widget.InvalidateParentImageView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.PlayLoadActivity;
import com.alvilin.livevideo.R;

public class WorldCupVideoItemView extends ScaleLayoutParamsRelativeLayout
  implements View.OnClickListener, InvalidateParentImageView.OnImageChangedCallback
{
  private TextView durationView;
  private TextView introView;
  private ImageLoader imageLoader;
  private VideoInfo videoInfo;
  private InvalidateParentImageView posterView;

  public WorldCupVideoItemView(Context context)
  {
    super(context);
  }

  public WorldCupVideoItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public WorldCupVideoItemView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Views come from onFinishInflate and the loader from setImageLoader, so both must already be
   * set. A null video keeps whatever was bound before.
   */
  public final void bindVideo(VideoInfo video)
  {
    if (video != null)
    {
      this.videoInfo = video;
      this.introView.setText(video.intro);
      // The loading drawable shows until the poster image arrives.
      this.imageLoader.load(video.poster, this.posterView, R.drawable.program_loading_bg);
      this.durationView.setText(video.durations);
    }
  }

  /**
   * Uses the video from the last bindVideo call, sending its category and program ids, with the
   * is_fav extra set to 1.
   */
  public void onClick(View v)
  {
    Intent intent = new Intent(getContext(), PlayLoadActivity.class);
    intent.putExtra("intent.extra.CATEGORY_ID", this.videoInfo.categoryId);
    intent.putExtra("intent.extra.PROGRAM_ID", this.videoInfo.id);
    intent.putExtra("intent.extra.is_fav", 1);
    SystemUtil.startActivity(getContext(), intent);
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.posterView = ((InvalidateParentImageView)findViewById(R.id.program_imageview));
    this.introView = ((TextView)findViewById(R.id.wordcup_intro));
    this.durationView = ((TextView)findViewById(R.id.worldcup_duration));
    this.posterView.setOnImageChangedCallback(this);
    // The whole tile is the click target, so Enter forwarded from the parent row reaches this
    // listener.
    setOnClickListener(this);
  }

  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
  {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }

  public final void setImageLoader(ImageLoader imageLoader)
  {
    this.imageLoader = imageLoader;
  }

  /**
   * Each pressed-state change invalidates the root view.
   */
  public void setPressed(boolean pressed)
  {
    super.setPressed(pressed);
    View rootView = getRootView();
    if (rootView != null)
      rootView.invalidate();
  }

  /**
   * WorldCupLinearView drives this through setSelected, not through focus.
   */
  public void setSelected(boolean selected)
  {
    super.setSelected(selected);
    if (selected)
    {
      AnimUtils.startAnimation(getContext(), this, R.anim.world_up_zoom_in);
    }
    else
    {
      getContext();
      clearAnimation();
    }
  }

  /**
   * The poster view calls this when its image changes. Any exception during the redraw request is
   * printed and swallowed.
   */
  public final void onInvalidate()
  {
    try
    {
      getRootView().invalidate();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
