package com.alvilin.base;

public final class R {
    public static final class attr {
        public static final int layoutManager = 2130772014;
        public static final int reverseLayout = 2130772016;
        public static final int scale_style = 2130772006;
        public static final int spanCount = 2130772015;
        public static final int stackFromEnd = 2130772017;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361798;
        public static final int activity_vertical_margin = 2131361799;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362046;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131362047;
        public static final int item_touch_helper_swipe_escape_velocity = 2131362048;
    }
    
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131427328;
        public static final int key_image_uri = 2131427329;
    }
    
    public static final class string {
        public static final int app_name = 2131492886;
    }
    
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165188;
    }
    
    public static final class styleable {
        public static final int[] LayoutParamsConfig;
        public static final int LayoutParamsConfig_scale_style = 0;
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        
        static {
            LayoutParamsConfig = new int[] { 2130772006 };
            RecyclerView = new int[] { 16842948, 2130772014, 2130772015, 2130772016, 2130772017 };
        }
    }
}
