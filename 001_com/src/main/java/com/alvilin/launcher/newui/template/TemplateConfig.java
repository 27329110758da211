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
        put("0325575f827f432088573981cb6fc565", 2, R.layout.newui_template_nine);
        put("67acb20b2ffe45ec85d5e45ca7b2d625", 6, R.layout.newui_template_one);
        put("524c8cf9b658459189e37226cd6dd38d", 3, R.layout.newui_template_seven);
        // ids the code names: the three-item module whose first item carries two more (drawn
        // five-wide), the settings row (any count up to its size), the local apps, and the eight
        // assort rows (any count up to their size)
        put("0a86f7cd14b544ad93cd4c64351f7b33", 3, R.layout.newui_template_eight);
        put("1374a49ec791416f8f4505dd249d0456", 3, R.layout.newui_template_setting);
        put("58a1afa2a35d4ccda991be9817acc87b", 5, R.layout.newui_template_assort_local_app);
        put("4c9d48c918f44c7cb8dd6a490a53de06", 5, R.layout.newui_template_assort_all_one);
        put("a57e9bb7dc2b4f249763e946db205b00", 4, R.layout.newui_template_assort_one_one_one_two);
        put("11cf90aad92649c4830e40138193d50f", 4, R.layout.newui_template_assort_one_one_two_one);
        put("177a8b6ec0704e37b787905dce668a7a", 4, R.layout.newui_template_assort_one_two_one_one);
        put("2b1aa0fae71e47dc8cd5d44bbb54b04f", 3, R.layout.newui_template_assort_one_two_two);
        put("a3fff336abac4702a8cf2853d3360338", 4, R.layout.newui_template_assort_two_one_one_one);
        put("3f0fa7c685314d19a6b1930c7659eba8", 3, R.layout.newui_template_assort_two_one_two);
        put("fba3ea81bb3144e98ebccc200cda9416", 3, R.layout.newui_template_assort_two_two_one);
        // templates whose id the code does not name, under their own names
        put("template_two", 6, R.layout.newui_template_two);
        put("template_four", 6, R.layout.newui_template_four);
        put("template_five", 6, R.layout.newui_template_five);
        put("template_six", 6, R.layout.newui_template_six);
        put("template_twelve", 6, R.layout.newui_template_twelve);
        put("template_thirteen", 6, R.layout.newui_template_thirteen);
        put("template_fourteen", 3, R.layout.newui_template_fourteen);
        put("template_fifteen", 4, R.layout.newui_template_fifteen);
        put("template_sixteen", 5, R.layout.newui_template_sixteen);
        put("template_eighteen", 1, R.layout.newui_template_eighteen);
        put("recommend_head", 0, R.layout.newui_template_recommend_head);
    }

    private static void put(String templateId, int size, int layout) {
        templateSizes.put(templateId, size);
        templateLayouts.put(templateId, layout);
    }

    private TemplateConfig() {
    }
}
