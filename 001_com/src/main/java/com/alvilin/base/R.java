package com.alvilin.base;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0c001e;
        public static final int ijkplayer_dummy = 0x7f0c006f;
    }

    public static final class styleable {
        public static final int LayoutParamsConfig_scale_style = 0;
        public static final int[] LayoutParamsConfig;

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] RecyclerView = {android.R.attr.orientation,
                                                  R.attr.layoutManager, R.attr.spanCount,
                                                  R.attr.reverseLayout, R.attr.stackFromEnd
                                                  };

        static {
            LayoutParamsConfig = new int[]{
                    R.attr.scale_style
            };
        }
    }

    public static final class id {

        public static final int item_touch_helper_previous_elevation = 0x7f0b0004;
        public static final int key_image_uri = 0x7f0b0005;

    }

    public static final class attr {

        public static final int layoutManager = 0x7f010033;
        public static final int reverseLayout = 0x7f010035;
        public static final int scale_style = 0x7f01002a;
        public static final int spanCount = 0x7f010034;
        public static final int stackFromEnd = 0x7f010036;;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f070000;
        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f070004;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0006;
        public static final int activity_vertical_margin = 0x7f0a0007;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a0101;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0a0102;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0a0103;

    }

    public static final class raw {
        public static final int connect = 0x7f050004;
    }
}
