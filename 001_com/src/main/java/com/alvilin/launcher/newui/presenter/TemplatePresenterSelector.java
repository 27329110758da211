package com.alvilin.launcher.newui.presenter;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.template.TemplateConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the presenter of a module (row) by its template id. One presenter per layout; a template
 * the app has no layout for gets an empty row.
 */
public class TemplatePresenterSelector extends PresenterSelector {
    private final Map<Integer, Presenter> presenters = new HashMap<>();
    private final ArrayList<Presenter> presenterMapper = new ArrayList<>();

    @Override
    public Presenter getPresenter(Object item) {
        Integer layout = null;
        if (item instanceof ModuleBean) {
            layout = TemplateConfig.templateLayouts.get(((ModuleBean) item).getTemplateId());
        }
        if (layout == null) {
            layout = R.layout.newui_template_empty;
        }
        Presenter presenter = presenters.get(layout);
        if (presenter == null) {
            presenter = new TemplatePresenter(layout);
            presenters.put(layout, presenter);
        }
        return presenter;
    }

    /**
     * The list the row adapter keeps its presenters in, one per view type.
     */
    public ArrayList<Presenter> getPresenterMapper() {
        return presenterMapper;
    }
}
