/*
 * Binds the actor detail activity's views to its fields: the constructor looks up each view by id
 * under the given source view and stores it, cast to the field's type, in the target activity.
 * Every lookup is required, so a missing id or a view of the wrong class makes Butter Knife's
 * Utils throw an IllegalStateException. Binding stops at that field and leaves the later fields
 * unset. The fields must be reachable from this package, since they are assigned directly.
 */
package com.alvilin.livevideo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.widget.ActorFavoriteDrawableButton;

public class ActorDetailInfoActivity_ViewBinding implements Unbinder {
  /**
   * Annotated to run on the UI thread; each id is searched for within source's view hierarchy.
   */
  @UiThread
  public ActorDetailInfoActivity_ViewBinding(ActorDetailInfoActivity target, View source) {
    // Each id is the one the activity's @BindView names for the field. The quoted field name only
    // appears in the error message.
    target.mRootPanel = Utils.findRequiredViewAsType(source, R.id.root_panel, "field 'mRootPanel'", ViewGroup.class);
    target.mMainInfoPanel = Utils.findRequiredViewAsType(source, R.id.main_panel, "field 'mMainInfoPanel'", ViewGroup.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.actor_name, "field 'mName'", TextView.class);
    target.mNameExtra = Utils.findRequiredViewAsType(source, R.id.actor_name_extra, "field 'mNameExtra'", TextView.class);
    target.mOccupation = Utils.findRequiredViewAsType(source, R.id.actor_occupation, "field 'mOccupation'", TextView.class);
    target.mExtraDot = Utils.findRequiredViewAsType(source, R.id.actor_extra_dot, "field 'mExtraDot'", TextView.class);
    target.mBorn = Utils.findRequiredViewAsType(source, R.id.actor_born, "field 'mBorn'", TextView.class);
    target.mIntroduce = Utils.findRequiredViewAsType(source, R.id.actor_introduce, "field 'mIntroduce'", TextView.class);
    // The view at actor_favorite must be an ActorFavoriteDrawableButton, not just any
    // TextView.
    target.mFavBtn = Utils.findRequiredViewAsType(source, R.id.actor_favorite, "field 'mFavBtn'", ActorFavoriteDrawableButton.class);
    target.mFavNumber = Utils.findRequiredViewAsType(source, R.id.actor_favorite_number, "field 'mFavNumber'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    // Types set how strict each check is: ViewGroup fields accept any layout class, while this one
    // requires a LinearLayout or a subclass.
    target.mProgramPanel = Utils.findRequiredViewAsType(source, R.id.actor_program_panel, "field 'mProgramPanel'", LinearLayout.class);
    target.mProgramCommonTitle = Utils.findRequiredViewAsType(source, R.id.program_common_title, "field 'mProgramCommonTitle'", TextView.class);
    target.mProgramNumber = Utils.findRequiredViewAsType(source, R.id.program_number, "field 'mProgramNumber'", TextView.class);
    // Must be a GridView or a subclass; any other adapter view fails the cast check.
    target.mProgramList = Utils.findRequiredViewAsType(source, R.id.program_list, "field 'mProgramList'", GridView.class);
    // The lookup uses the generic id loading, so the layout must give that id to a LoadingView.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingView'", LoadingView.class);
    target.mLargeIntroducePanel = Utils.findRequiredViewAsType(source, R.id.introduce_panel, "field 'mLargeIntroducePanel'", ViewGroup.class);
    target.mLargeBlurBackground = Utils.findRequiredViewAsType(source, R.id.intro_blur_background, "field 'mLargeBlurBackground'", ImageView.class);
    target.mLargeIntroduceTitle = Utils.findRequiredViewAsType(source, R.id.intro_title, "field 'mLargeIntroduceTitle'", TextView.class);
    target.mLargeIntroduceScroll = Utils.findRequiredViewAsType(source, R.id.intro_scroll, "field 'mLargeIntroduceScroll'", ScrollView.class);
    target.mLargeIntroduceText = Utils.findRequiredViewAsType(source, R.id.intro_text, "field 'mLargeIntroduceText'", TextView.class);
    target.mLargeIntroduceArrow = Utils.findRequiredViewAsType(source, R.id.intro_scroll_arrow, "field 'mLargeIntroduceArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
