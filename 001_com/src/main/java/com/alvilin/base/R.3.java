package com.alvilin.base;

public final class R {
    public static final class attr {
        public static final int layoutManager=0x7f01002e;
        public static final int reverseLayout=0x7f010030;
        public static final int spanCount=0x7f01002f;
        public static final int stackFromEnd=0x7f010031;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0006;
        public static final int activity_vertical_margin=0x7f0a0007;
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0a00d4;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation=0x7f0b0000;
        public static final int key_image_uri=0x7f0b0001;
    }
    public static final class string {
        public static final int app_name=0x7f0c0012;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070004;
    }
    public static final class styleable {
        public static final int[] RecyclerView={
			0x010100c4, 0x7f01002e, 0x7f01002f, 0x7f010030,
			0x7f010031
		};
        public static final int RecyclerView_android_orientation=0;
        public static final int RecyclerView_layoutManager=1;
        public static final int RecyclerView_reverseLayout=3;
        public static final int RecyclerView_spanCount=2;
        public static final int RecyclerView_stackFromEnd=4;
    }
}
