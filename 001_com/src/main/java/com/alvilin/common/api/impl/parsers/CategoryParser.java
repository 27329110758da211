package com.alvilin.common.api.impl.parsers;

import com.alvilin.common.api.impl.exceptions.EmptyResultException;
import com.alvilin.common.api.impl.exceptions.ParseFailedException;
import com.alvilin.common.api.impl.types.CategoryInfo;
import com.alvilin.common.api.impl.types.EpisodeList;

import org.json.JSONObject;

/**
 * A list of categories, each an object with its "id" and "title".
 */
public final class CategoryParser extends Converter<EpisodeList<CategoryInfo>> {

    @Override
    public final Object convert(Object o) throws EmptyResultException, ParseFailedException {
        return new ListParser<CategoryInfo>(new Converter<CategoryInfo>() {
            @Override
            public Object convert(Object item) {
                if (!(item instanceof JSONObject)) {
                    return null;
                }
                CategoryInfo category = new CategoryInfo();
                category.id = ((JSONObject) item).optString("id");
                category.title = ((JSONObject) item).optString("title");
                return category;
            }
        }).convert(o);
    }
}
