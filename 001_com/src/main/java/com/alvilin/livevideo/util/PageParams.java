package com.alvilin.livevideo.util;

import java.util.HashMap;

/**
 * Query of one page of a program list: category, sort order, page number and size, and the chosen
 * filters (tag to choice id).
 */
public class PageParams {

    private int categoryId;
    private int orderBy;
    private int page;
    private int pageSize;
    private HashMap<String, Object> choices;

    public PageParams(PageParamsBuilder builder) {
        categoryId = builder.categoryId;
        orderBy = builder.orderBy;
        page = builder.page;
        pageSize = builder.pageSize;
        choices = builder.choices;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public HashMap<String, Object> getChoices() {
        return choices;
    }

    public void setChoices(HashMap<String, Object> choices) {
        this.choices = choices;
    }

    public static class PageParamsBuilder {
        private int categoryId;
        private int orderBy;
        private int page = 1;
        private int pageSize;
        private HashMap<String, Object> choices = new HashMap<String, Object>();

        public PageParamsBuilder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public PageParamsBuilder setOrderBy(int orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public PageParamsBuilder setPage(int page) {
            this.page = page;
            return this;
        }

        public PageParamsBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public PageParamsBuilder setChoices(HashMap<String, Object> choices) {
            this.choices = choices;
            return this;
        }

        public PageParams build() {
            return new PageParams(this);
        }
    }
}
