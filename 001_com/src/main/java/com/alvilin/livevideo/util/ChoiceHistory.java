package com.alvilin.livevideo.util;

import java.util.HashMap;

/**
 * The filters last chosen in each program list category, kept while the app runs so that a
 * category opens again with them: the choice ids, the button labels and the checked positions.
 * Each category keeps its own copies of the maps.
 */
public final class ChoiceHistory {

    private static final ChoiceHistory INSTANCE = new ChoiceHistory();

    private final HashMap<Integer, HashMap<String, Object>> choices = new HashMap<>();
    private final HashMap<Integer, HashMap<String, String>> labels = new HashMap<>();
    private final HashMap<Integer, HashMap<String, Integer>> positions = new HashMap<>();

    private ChoiceHistory() {
    }

    public static ChoiceHistory getInstance() {
        return INSTANCE;
    }

    public synchronized void save(int categoryId, HashMap<String, Integer> checkedPositions,
            HashMap<String, Object> choiceIds, HashMap<String, String> choiceLabels) {
        positions.put(categoryId, new HashMap<String, Integer>(checkedPositions));
        choices.put(categoryId, new HashMap<String, Object>(choiceIds));
        labels.put(categoryId, new HashMap<String, String>(choiceLabels));
    }

    /**
     * The saved choice ids of the category, or null when none were saved.
     */
    public synchronized HashMap<String, Object> getChoices(int categoryId) {
        HashMap<String, Object> saved = choices.get(categoryId);
        return saved == null ? null : new HashMap<String, Object>(saved);
    }

    public synchronized HashMap<String, String> getLabels(int categoryId) {
        HashMap<String, String> saved = labels.get(categoryId);
        return saved == null ? null : new HashMap<String, String>(saved);
    }

    public synchronized HashMap<String, Integer> getCheckedPositions(int categoryId) {
        HashMap<String, Integer> saved = positions.get(categoryId);
        return saved == null ? null : new HashMap<String, Integer>(saved);
    }
}
