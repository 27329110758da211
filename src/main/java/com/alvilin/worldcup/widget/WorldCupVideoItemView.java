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

/**
 * A poster tile for one video; a click opens playback with the video's category and program ids.
 */
public class WorldCupVideoItemView extends ScaleLayoutParamsRelativeLayout
  implements View.OnClickListener, InvalidateParentImageView.OnImageChangedCallback
{
  private TextView durationView;
  private TextView introView;
  private ImageLoader imageLoader;
  private VideoInfo videoInfo;
  private InvalidateParentImageView posterView;

  public WorldCupVideoItemView(Context paramContext)
  {
    super(paramContext);
  }

  public WorldCupVideoItemView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public WorldCupVideoItemView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public final void bindVideo(VideoInfo paramVideoInfo)
  {
    // A null video is ignored and the previously bound one stays.
    if (paramVideoInfo != null)
    {
      this.videoInfo = paramVideoInfo;
      this.introView.setText(paramVideoInfo.intro);
      // imageLoader must be set before this call.
      this.imageLoader.load(paramVideoInfo.poster, this.posterView, R.drawable.program_loading_bg);
      this.durationView.setText(paramVideoInfo.durations);
    }
  }

  public void onClick(View paramView)
  {
    // Uses the last bound video, so the tile must have been bound before it can be clicked.
    Intent localIntent = new Intent(getContext(), PlayLoadActivity.class);
    localIntent.putExtra("intent.extra.CATEGORY_ID", this.videoInfo.categoryId);
    localIntent.putExtra("intent.extra.PROGRAM_ID", this.videoInfo.id);
    // The is_fav extra is always 1 for these tiles.
    localIntent.putExtra("intent.extra.is_fav", 1);
    SystemUtil.startActivity(getContext(), localIntent);
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.posterView = ((InvalidateParentImageView)findViewById(R.id.program_imageview));
    this.introView = ((TextView)findViewById(R.id.wordcup_intro));
    this.durationView = ((TextView)findViewById(R.id.worldcup_duration));
    this.posterView.setOnImageChangedCallback(this);
    // The tile handles its own clicks; WorldCupLinearView forwards Center and Enter to it.
    setOnClickListener(this);
  }

  protected void onFocusChanged(boolean paramBoolean, int paramInt, Rect paramRect)
  {
    super.onFocusChanged(paramBoolean, paramInt, paramRect);
  }

  public final void setImageLoader(ImageLoader paramImageLoader)
  {
    this.imageLoader = paramImageLoader;
  }

  public void setPressed(boolean paramBoolean)
  {
    super.setPressed(paramBoolean);
    // Redraws the whole window, not just this view, so the pressed look shows wherever the tile is
    // drawn.
    View localView = getRootView();
    if (localView != null)
      localView.invalidate();
  }

  /**
   * The zoom follows selection, which WorldCupLinearView sets as its focus moves.
   */
  public void setSelected(boolean paramBoolean)
  {
    super.setSelected(paramBoolean);
    if (paramBoolean)
    {
      AnimUtils.startAnimation(getContext(), this, R.anim.world_up_zoom_in);
    }
    else
    {
      getContext();
      clearAnimation();
    }
  }

  public final void onInvalidate()
  {
    // Called when the poster asks for a redraw; the whole window is invalidated and any failure is
    // only logged.
    try
    {
      getRootView().invalidate();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
