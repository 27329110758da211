package com.alvilin.launcher.newui.template;

import com.alvilin.launcher.R;

import java.util.HashMap;
import java.util.Map;

/**
 * What the home page knows about module templates, by template id: how many items a template
 * shows, and the layout it is drawn with.
 */
public final class TemplateConfig {
    /**
     * Item count of each template. A module whose item list does not fill its template is dropped.
     */
    public static final Map<String, Integer> templateSizes = new HashMap<>();

    /**
     * Layout of each template the home page can draw.
     */
    public static final Map<String, Integer> templateLayouts = new HashMap<>();

    static {
        // the halves FragmentDataManager splits the two combination templates into
        templateSizes.put("0325575f827f432088573981cb6fc565", 2);
        templateSizes.put("67acb20b2ffe45ec85d5e45ca7b2d625", 6);
        templateSizes.put("524c8cf9b658459189e37226cd6dd38d", 3);
        // each drawn by the template with that many cells
        templateLayouts.put("0325575f827f432088573981cb6fc565", R.layout.newui_template_nine);
        templateLayouts.put("67acb20b2ffe45ec85d5e45ca7b2d625", R.layout.newui_template_one);
        templateLayouts.put("524c8cf9b658459189e37226cd6dd38d", R.layout.newui_template_seven);
    }

    private TemplateConfig() {
    }
}
