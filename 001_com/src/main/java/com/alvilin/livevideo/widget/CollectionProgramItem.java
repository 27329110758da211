package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.BookmarkManager;
import com.alvilin.livevideo.model.Bookmark;

public class CollectionProgramItem extends ProgramItem {

    private Bookmark program;
    private BookmarkManager store;

    private ImageView newIcon;
    
    public CollectionProgramItem(Context context) {
        this(context, null);
    }

    public CollectionProgramItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	@Override
	protected final void bindItem(ProgramItem item, boolean isSelected) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		newIcon = (ImageView) findViewById(R.id.program_new);
		 store = BookmarkManager.getInstance(getContext());
	}
    
	@Override
	public final void setProgram(Bookmark program) {
		
		this.program = program;
		super.setProgram(program);
		// A null program leaves the new icon as the previous binding set it.
		if(program!=null){
			if(program.newFlag){
				newIcon.setVisibility(View.VISIBLE);
			}else {
				newIcon.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * 清除New标记并保存
	 */
	public final void clearNewFlag(){
		// Acts only while the icon is on screen, so repeated calls save the bookmark once per
		// shown flag. setProgram must have bound a non-null program first.
		if(newIcon.isShown()){
			newIcon.setVisibility(View.INVISIBLE);
			program.newFlag = false;
			store.save(program);
		}
	}
	
}
