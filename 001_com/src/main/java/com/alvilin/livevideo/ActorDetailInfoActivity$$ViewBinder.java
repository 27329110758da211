/*
 * Fills the view fields of an ActorDetailInfoActivity from layout ids in one pass and returns an
 * Unbinder that holds the activity. Each assignment passes the source, an R.id and a label naming
 * the target field to finder.a, casts the result to View, passes it through a_2.a and casts again
 * to the field's declared type. The fields cover the actor's name, occupation, birthday,
 * introduction, favorite button and count, icon, related-program grid, loading view and a large
 * introduction panel.
 */
package com.alvilin.livevideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.widget.ActorFavoriteDrawableButton;

public class ActorDetailInfoActivity$$ViewBinder<T extends ActorDetailInfoActivity> implements b {

    /**
     * Keeps a reference to the activity it was created for; unbind drops only that reference, so
     * the activity's view fields keep the views assigned in a.
     */
    protected static final class ViewUnbinder<T extends ActorDetailInfoActivity> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            target = null;
        }
    }

    @Override
    public final Unbinder a(a_2 finder, Object targetObject, Object source) {
        // The cast throws ClassCastException unless targetObject is an ActorDetailInfoActivity,
        // before any field is touched.
        ActorDetailInfoActivity target = (ActorDetailInfoActivity) targetObject;
        ViewUnbinder<ActorDetailInfoActivity> unbinder = new ViewUnbinder<>(target);
        // Each line applies two casts, one to View and one to the field's type, so a layout
        // element of another class fails with ClassCastException at its own line. Fields assigned
        // on earlier lines stay set, and no unbinder is returned.
        target.mRootPanel = (ViewGroup) a_2.a((View) finder.a(source, R.id.actor_detail_main, "field 'mRootPanel'"));
        target.mMainInfoPanel = (ViewGroup) a_2.a((View) finder.a(source, R.id.actor_main_info_layout, "field 'mMainInfoPanel'"));
        target.mName = (TextView) a_2.a((View) finder.a(source, R.id.actor_name_title, "field 'mName'"));
        target.mNameExtra = (TextView) a_2.a((View) finder.a(source, R.id.actor_name_extra, "field 'mNameExtra'"));
        target.mOccupation = (TextView) a_2.a((View) finder.a(source, R.id.actor_occupation, "field 'mOccupation'"));
        target.mExtraDot = (TextView) a_2.a((View) finder.a(source, R.id.actor_extra_info_dot_text, "field 'mExtraDot'"));
        target.mBorn = (TextView) a_2.a((View) finder.a(source, R.id.actor_birthday, "field 'mBorn'"));
        target.mIntroduce = (TextView) a_2.a((View) finder.a(source, R.id.actor_introduction, "field 'mIntroduce'"));
        target.mFavBtn = (ActorFavoriteDrawableButton) a_2.a((View) finder.a(source, R.id.fav_actor_btn, "field 'mFavBtn'"));
        target.mFavNumber = (TextView) a_2.a((View) finder.a(source, R.id.actor_fav_number, "field 'mFavNumber'"));
        target.mIcon = (ImageView) a_2.a((View) finder.a(source, R.id.actor_icon, "field 'mIcon'"));
        target.mProgramPanel = (LinearLayout) a_2.a((View) finder.a(source, R.id.related_program_layout, "field 'mProgramPanel'"));
        target.mProgramCommonTitle = (TextView) a_2.a((View) finder.a(source, R.id.related_program_title, "field 'mProgramCommonTitle'"));
        target.mProgramNumber = (TextView) a_2.a((View) finder.a(source, R.id.related_program_number, "field 'mProgramNumber'"));
        // The related-program list is bound as a GridView, so the element with this id must be a
        // GridView or a subclass of it.
        target.mProgramList = (GridView) a_2.a((View) finder.a(source, R.id.related_program_list, "field 'mProgramList'"));
        target.mLoadingView = (LoadingView) a_2.a((View) finder.a(source, R.id.loading_view, "field 'mLoadingView'"));
        target.mLargeIntroducePanel = (ViewGroup) a_2.a((View) finder.a(source, R.id.actor_large_introduce_panel, "field 'mLargeIntroducePanel'"));
        target.mLargeBlurBackground = (ImageView) a_2.a((View) finder.a(source, R.id.actor_large_blur_image_bk, "field 'mLargeBlurBackground'"));
        target.mLargeIntroduceTitle = (TextView) a_2.a((View) finder.a(source, R.id.actor_large_introduce_name_title, "field 'mLargeIntroduceTitle'"));
        target.mLargeIntroduceScroll = (ScrollView) a_2.a((View) finder.a(source, R.id.actor_detail_large_introduce_scroll, "field 'mLargeIntroduceScroll'"));
        target.mLargeIntroduceText = (TextView) a_2.a((View) finder.a(source, R.id.actor_detail_large_introduce_text, "field 'mLargeIntroduceText'"));
        target.mLargeIntroduceArrow = (ImageView) a_2.a((View) finder.a(source, R.id.actor_detail_large_introduce_down_arrow, "field 'mLargeIntroduceArrow'"));
        // Every field from mRootPanel to mLargeIntroduceArrow has been assigned by this point.
        return unbinder;
    }
}
