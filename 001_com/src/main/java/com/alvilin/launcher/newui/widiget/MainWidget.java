/*
 * Lays out the launcher main screen: a background image, a top status bar, a horizontal tab grid,
 * a view pager and a focus border. It listens to global focus changes to scale the focused view
 * through the border animator and to switch all tab items light or dark. D-pad key-downs are
 * checked before normal dispatch to control how focus moves between tabs, the top bar and the
 * template content; some moves are consumed so focus stays put. It tracks the selected tab in
 * currentPosition (-1 for none) and looks up that tab's TabBean in data for the background image
 * and the tab bar color. scrollByPosition scrolls the whole layout with a Scroller to hide the
 * bars while content is scrolled, and restores them at position 0.
 */
package com.alvilin.launcher.newui.widiget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import app.display.scale.ScaleUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.d.g;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.border.FocusBorderView;
import com.alvilin.launcher.newui.border.animation.TemplateBorderAnimator;
import com.alvilin.launcher.newui.template.TemplateBaseChild;
import com.alvilin.launcher.newui.template.TemplateChildHost;
import com.alvilin.launcher.newui.template.TemplateObserver;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

import java.util.List;

public class MainWidget extends ScaleLayoutParamsFrameLayout implements
		ViewTreeObserver.OnGlobalFocusChangeListener {

	private static final String TAG = "MainWidget";

    // tab项当前的亮/暗状态
    private int mTabItemCurrentState;
    
    private static final int TAB_ITEM_STATE_LIGHT = 1;
    private static final int TAB_ITEM_STATE_DARK = 2;

	private FocusBorderView mFocusBorderView;
	private ImageView mImageView;
	private HorizontalGridView mTab;
	private CustomViewPager mViewPager;
	private TemplateBorderAnimator mMainEffectBridge;

	private View mOldFocusView;
	private List<TabBean> data;

    private int currentPosition = -1;

    /**
     * True while the layout is scrolled up with the bars hidden; it keeps scrollByPosition from
     * scrolling twice in the same direction.
     */
    private boolean isScroll;
    private Scroller mScroller;
    private RelativeLayout mTopStateBar;
    private View mShadowView;


	public MainWidget(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MainWidget(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MainWidget(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every lookup below requires these ids to exist in the inflated layout; the animator is
		// read back from the border view so both share the same instance.
		ScaleUtil.applyScale(this);
		mScroller = new Scroller(getContext());
		mImageView = (ImageView) findViewById(R.id.image_view);
		mTopStateBar = (RelativeLayout) findViewById(R.id.block_indicator);
		mTab = (HorizontalGridView) findViewById(R.id.topTab);
		mViewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
		mShadowView = findViewById(R.id.vertical_lin);
		mViewPager.setScanScroll(false);
		mFocusBorderView = (FocusBorderView) findViewById(R.id.focus_border_view);
		mFocusBorderView.setEffectBridge(new TemplateBorderAnimator());
		mMainEffectBridge = (TemplateBorderAnimator) mFocusBorderView
				.getEffectBridge();
		getViewTreeObserver().addOnGlobalFocusChangeListener(this);
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		if(newFocus instanceof TabItemView){
		    setTabItemLight();
		}else{
		    setTabItemDark();
		}
		// When no old focus is reported, the last view this listener recorded is scaled back
		// instead.
		mMainEffectBridge.scaleNormal(oldFocus == null ? mOldFocusView
				: oldFocus, 1f, 1f);
		mMainEffectBridge.scaleFocus(newFocus, 1.13f, 1.13f);
		mOldFocusView = newFocus;
	}

	private View tempView;
	private View nextLeftFocusView;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A true result consumes the key, so the default focus search never runs and focus stays
		// where it is.
		if (checkFocus(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean checkFocus(KeyEvent event) {
		// Only key-down events are checked; key-up always passes through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_DPAD_DOWN:
				tempView = findFocus();
				// Lets a focus move down from a tab reach the top bar's children.
				if (tempView instanceof TabItemView) {
					// 焦点在tab上时，顶部栏的子view可以获取焦点
					mTopStateBar
							.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}

				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				tempView = findFocus();
				nextLeftFocusView = FocusFinder.getInstance().findNextFocus(
						this, tempView, View.FOCUS_LEFT);
				// Blocks moving left from template content into a top bar item.
				if (tempView instanceof TemplateObserver
						&& nextLeftFocusView instanceof TopBarItem) {
					// 拦截事件，焦点留在原来的位置
					return true;
				} else if (tempView instanceof TabItemView) {
					// tab按左
					return isNextViewIsVerticalGridView(nextLeftFocusView);
				}else{
					fixBottomViewShadow(tempView, View.FOCUS_LEFT);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				tempView = findFocus();
				if (tempView instanceof TabItemView) {
					// 当前的焦点为tabitemview时，其右边所对应的view是verticalviews就拦截事件
					return isNextViewIsVerticalGridView(FocusFinder
							.getInstance().findNextFocus(this, tempView,
									View.FOCUS_RIGHT));
				}else{
					fixBottomViewShadow(tempView, View.FOCUS_RIGHT);
				}

				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				tempView = findFocus();
				// Going up from content blocks the top bar's children, so focus lands on the tabs.
				// Going up from a tab lets the top bar's children take focus again.
				if (tempView instanceof TemplateObserver) {
					// 从内容向上时，顶部栏的子view不能获取焦点
					mTopStateBar
							.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				} else if (tempView instanceof TabItemView) {
					// 焦点在tab上时，顶部栏的子view可以获取焦点
					mTopStateBar
							.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

    /**
     * Runs only when g.isApi17OrLower() returns true. Exceptions from the lookup or the parent cast are printed
     * and swallowed, so key handling carries on.
     */
    private void fixBottomViewShadow(View tempView,int direction){
        // 下一个焦点为模板子项时，给其父容器播放动画
        if(g.isApi17OrLower()){
            try {
                View bottomView = FocusFinder.getInstance().findNextFocus(
                        this, tempView, direction);
                // Only a template child triggers the animation, and the animation plays on its
                // parent container rather than on the child itself.
                if(bottomView instanceof TemplateBaseChild){
                    ViewGroup viewGroup = (ViewGroup) bottomView.getParent();
                    viewGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.horizon_to_vertical_local));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	private boolean isNextViewIsVerticalGridView(View nextView) {
		// A null view gives false, so the key is not consumed when nothing lies in that direction.
		return nextView != null
				&& (nextView instanceof VerticalGridView
						|| nextView instanceof TemplateObserver || nextView instanceof TemplateChildHost);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public List<TabBean> getData() {
		return data;
	}

	public void changeMainBackground(int position) {
		// When no bean exists for the position, the current image is left unchanged. An empty URL
		// hides the image and drops its drawable.
		if (getTabBean(position) != null) {
			if (!TextUtils.isEmpty(getTabBean(position).getImageUrl())) {
				mImageView.setVisibility(View.VISIBLE);
				Glide.with(getContext())
						.load(getTabBean(position).getImageUrl()).into(mImageView);
			} else {
				mImageView.setVisibility(View.GONE);
				mImageView.setImageDrawable(null);
			}
		}
	}

	public TabBean getTabBean(int currentPosition) {
		List<TabBean> data1 = getData();
		if (data1 == null) {
			return null;
		}
		if (currentPosition == -1) {
			return null;
		}
		// Returns null for missing data, for -1 or for a position past the end; with three tabs,
		// position 3 gives null.
		return getData().size() > currentPosition ? getData().get(
				currentPosition) : null;
	}

	public void init() {
		// The old tab must be reset before currentPosition is cleared, because the reset looks the
		// tab up by that position.
		setTabItemToNormal(currentPosition);
		currentPosition = -1;
		data = null;
	}

	public void onChildSelected(int position) {
		// Moving from tab 2 to tab 3 resets tab 2, selects tab 3 and loads tab 3's image.
		// Selecting the same position again only re-applies the selected state.
		if (currentPosition != position) {
			setTabItemToNormal(currentPosition);
		}
		setTabItemToSelect(position);
		currentPosition = position;
		changeMainBackground(currentPosition);
	}

	public void setData(List<TabBean> data) {
		this.data = data;
	}

	private void setTabItemToSelect(int currentPosition) {
		// findViewByPosition returns null for a tab that is not laid out, and then nothing
		// changes; any laid-out child is assumed to be a TabItemView.
		View selected = mTab.getLayoutManager().findViewByPosition(
				currentPosition);
		if (selected != null) {
			TabItemView itemView = (TabItemView) selected;
			itemView.setSelectState(true);
		}
	}

	public void setTabItemToNormal(int currentPosition) {
		if (currentPosition == -1) {
			return;
		}
		View normal = mTab.getLayoutManager().findViewByPosition(
				currentPosition);
		if (normal != null) {
			TabItemView itemView = (TabItemView) normal;
			itemView.setNormalState();
		}
	}

    private void startAnimation(View view){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    view,"translationY",new float[]{0f,mTab.getHeight()});
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setDuration(100);
            objectAnimator.start();
    }

    private void resetAnimation(View view){
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    view,"translationY",new float[]{mTab.getHeight(),0f});
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setDuration(0);
            objectAnimator.start();

    }

    private void fixHorizonViewLocal(){
            // The layout scrolls up by the tab plus top bar height while the tab and shadow move
            // down by the tab height. With an 80px tab and a 60px bar, they end up only 60px
            // higher.
            startAnimation(mTab);
            startAnimation(mShadowView);
    }

    private void resetLocal(){
        resetAnimation(mTab);
        resetAnimation(mShadowView);
    }


    @Override
//    将view的滚动位置 (getScrollX()，getScrollY()) 指向scroller类中负责保存时计算出来的新（x,y)
    public void computeScroll() {
        // Runs on every redraw while the scroller animates; postInvalidate keeps requesting frames
        // until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private void scrollToTop() {
        int height = mTopStateBar.getHeight();
        // A positive y offset scrolls the content up, moving both bars out of view.
        smoothScrollBy(0,mTab.getHeight()+ height);


    }

    private void scrollToDown() {
        int height = mTopStateBar.getHeight();
        smoothScrollBy(0, -(mTab.getHeight() + height));
    }

    public void scrollByPosition(int scroll_Y) {
        // Any nonzero value counts as scrolled. Because of the isScroll guard, repeated calls with
        // 0, or repeated nonzero calls, do nothing after the first.
        if(scroll_Y==0){
            if(isScroll){
                Log.i(TAG, "position 0 and scrolled , need reset");
                mTab.setFocusable(true);
                mTab.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // The tab bar goes back to its normal color, and its focus and the top bar's focus
                // are re-enabled before the scroll down starts.
                changeTabBarBackground(true,currentPosition);
                scrollToDown();
                resetLocal();
                isScroll=false;
                setBottomShadowVisibility(View.GONE);
            }
        }else{
            if(!isScroll){
                Log.i(TAG, "position > 0 and have no scroll ,need scroll");
                // Focus is blocked on both bars before they scroll away, so D-pad moves cannot
                // land on hidden views.
                mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTopStateBar.setFocusable(false);
                mTab.setFocusable(false);
                changeTabBarBackground(false,currentPosition);
                scrollToTop();
                fixHorizonViewLocal();
                isScroll = true;
                setBottomShadowVisibility(View.VISIBLE);
            }
        }
    }

    public void changeTabBarBackground(boolean normal_state, int position){
        if(normal_state){
            mTab.setBackgroundColor(getResources().getColor(R.color.tab_background_normal_color));
        }else{

            // Uses the selected tab's color string when present. Color.parseColor throws on an
            // unparsable string; the exception is caught and the old background stays.
            if (getTabBean(position) != null && !TextUtils.isEmpty(getTabBean(position).getBackgroundColor())) {
                try {
                    mTab.setBackgroundColor(Color.parseColor(getTabBean(position).getBackgroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mTab.setBackgroundColor(getResources().getColor(R.color.drawable_none));
            }
        }
    }

    private void setBottomShadowVisibility(int visible){
        mShadowView.setVisibility(visible);
    }

    public void smoothScrollBy(int scroll_X, int scroll_Y) {
        // Each scroll starts from the scroller's final target rather than the current offset, so a
        // scroll started mid-animation still ends at the summed target. It uses the Scroller
        // default duration.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), scroll_X, scroll_Y);
        invalidate();
    }



    public void resetLocation() {
        // Same as scrolling to position 0: the bars return only if the layout is currently
        // scrolled.
        scrollByPosition(0);
    }

    private void setTabItemLight(){
        // Returns early when the state is already light, so the children are walked only on a
        // change. Only tab items currently attached to mTab are updated.
        if (mTabItemCurrentState==TAB_ITEM_STATE_LIGHT){
            return;
        }
        if(mTab!=null){
            mTabItemCurrentState = TAB_ITEM_STATE_LIGHT;
            int childCount = mTab.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if(mTab.getChildAt(i) instanceof TabItemView){
                    TabItemView tabView = (TabItemView) mTab.getChildAt(i);
                    if(tabView!=null){
                        tabView.setColorLight();
                    }
                }
            }
        }
    }
    private void setTabItemDark() {
        if (mTabItemCurrentState == TAB_ITEM_STATE_DARK) {
            return;
        }
        if (mTab != null) {
            mTabItemCurrentState = TAB_ITEM_STATE_DARK;
            int childCount = mTab.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (mTab.getChildAt(i) instanceof TabItemView) {
                    TabItemView tabView = (TabItemView) mTab.getChildAt(i);
                    if (tabView != null) {
                        tabView.setColorDark();
                    }
                }
            }
        }
    }



}
