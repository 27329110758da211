package com.alvilin.common.cache;

import android.content.Context;

import com.alvilin.common.api.impl.types.ContentType;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The content types that category ids name, as the statistics name them
 * (StatisticUtils.getCategoryName).
 */
public final class ContentTypeManager {
    private static final ContentTypeManager INSTANCE = new ContentTypeManager();

    public static ContentTypeManager getInstance() {
        return INSTANCE;
    }

    /** The type of a category id; null for an id that names none (0, or a type not listed). */
    public ContentType getContentType(Context context, int id) {
        String name = StatisticUtils.getCategoryName(id);
        if (id <= 0 || StatisticUtils.CATEGORY_NULL.equals(name) || StatisticUtils.CATEGORY_OTHER.equals(name)) {
            return null;
        }
        ContentType type = new ContentType();
        type.id = id;
        type.type = id % 100;
        type.name = name;
        return type;
    }

    /** Every content type that a category id names (ids 1 to 99; the type is the id's last two digits). */
    public List<ContentType> getContentTypes(Context context) {
        List<ContentType> types = new ArrayList<ContentType>();
        for (int id = 1; id < 100; id++) {
            ContentType type = getContentType(context, id);
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }
}
