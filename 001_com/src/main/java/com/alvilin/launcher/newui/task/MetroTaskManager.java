package com.alvilin.launcher.newui.task;

import android.content.Context;

import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.presenter.TemplatePresenterSelector;

/**
 * What the home screen's tab pages share: the image loader of the rows and the presenters that
 * draw them, set up by the home screen and released with it.
 */
public class MetroTaskManager {
    private static final MetroTaskManager INSTANCE = new MetroTaskManager();

    private ImageLoadManager imageLoader;
    private TemplatePresenterSelector presenterSelector;
    private Task activeTask;

    public static MetroTaskManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        imageLoader = new ImageLoadManager(new GlideImageLoader(context.getApplicationContext(), 0));
        presenterSelector = new TemplatePresenterSelector();
    }

    public ImageLoadManager getImageLoader() {
        return imageLoader;
    }

    public TemplatePresenterSelector getPresenterSelector() {
        return presenterSelector;
    }

    /**
     * The task in progress, or null.
     */
    public Task getActiveTask() {
        return activeTask;
    }

    public void release() {
        if (activeTask != null) {
            activeTask.cancel();
            activeTask = null;
        }
        imageLoader = null;
        presenterSelector = null;
    }

    public interface Task {
        void cancel();
    }
}
