/*
 * Binds a saved bookmark to a program tile and shows a new-content marker when the bookmark is
 * flagged as updated. onFinishInflate finds the marker and the bookmark store, so setProgram and
 * clearNewFlag need inflation to have finished. clearNewFlag hides the marker, clears the flag and
 * writes the bookmark back through the store.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.livevideo.R;
import com.alvilin.livevideo.db.BookmarkManager;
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
    
	/**
	 * The empty body drops whatever selection handling ProgramItem has, so selecting this tile
	 * does not change it.
	 */
	@Override
	protected final void setSelected(ProgramItem item, boolean isSelected) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		newIcon = (ImageView) findViewById(R.id.program_new);
		 store = BookmarkManager.getInstance(getContext());
	}
    
	public final void setProgram(Bookmark program) {
		
		this.program = program;
		// A null program leaves the item as the previous binding set it.
		if(program!=null){
			// Only the poster and title are shown; the other two slots are passed as null.
			updateView(program.poster, program.title, null, null);
			if(program.hasUpdate){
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
		// isShown is false when the marker or any ancestor is hidden, so a tile that is off screen
		// keeps its flag; this step relies on program having been bound by setProgram.
		if(newIcon.isShown()){
			newIcon.setVisibility(View.INVISIBLE);
			program.hasUpdate = false;
			store.update(program);
		}
	}
	
}
