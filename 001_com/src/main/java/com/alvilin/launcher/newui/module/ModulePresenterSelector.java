/*
 * Chooses how a tab item is shown: TabBean type 1 uses the image presenter, while type 0, any
 * other type and any non-TabBean item use the text presenter.
 */
package com.alvilin.launcher.newui.module;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.alvilin.launcher.newui.bean.TabBean;

public class ModulePresenterSelector extends PresenterSelector {
    private SimpleCardPresenter simplePresenter;
    private ImageCardPresenter imagePresenter;

    public ModulePresenterSelector(Context context) {
        // One instance of each presenter serves every item, so all image items share one
        // ImageLoadManager.
        this.simplePresenter = new SimpleCardPresenter();
        this.imagePresenter = new ImageCardPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof TabBean) {
            int type = ((TabBean)item).getType();
            if (type == 0) {
                return simplePresenter;
            } else if (type == 1){
                return imagePresenter;
            }
        }
        return simplePresenter;
    }
}
