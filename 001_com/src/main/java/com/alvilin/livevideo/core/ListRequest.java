/*
 * Holds the paging settings for one list request: mode, page size, page, offset and an optional
 * map of extra params. Instances come from the nested builder, which starts at mode 1, page size
 * 20, page 1 and offset 1. Page, offset and params can still be changed after building, and equals
 * compares all five fields.
 */
package com.alvilin.livevideo.core;

import java.util.Map;

/**
 * 列表请求类
 */
public final class ListRequest {

	private int mode;
	private int pageSize;
	private int page;
	private int offset;
	private Map<String, Object> params = null;

	public final int getPageSize() {
		return pageSize;
	}

	/**
	 * @param page the page to set
	 */
	public final void setPage(int page) {
		this.page = page;
	}

	/**
	 * @param offset the offset to set
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * @return the page
	 */
	public final int getPage() {
		return page;
	}

	/**
	 * @return the offset
	 */
	public final int getOffset() {
		return offset;
	}

	public final Map<String, Object> getParams() {
		return params;
	}

	/**
	 * A null map is ignored, so this setter cannot clear params once they are set.
	 */
	public final void setParams(Map<String, Object> params) {
		if (params != null) {
			this.params = params;
		}
	}

	/**
	 * @param builder the builder
	 */
	public ListRequest(ListRequestBuilder builder) {
		// params refers to the builder's own map object, so changes made to that map are seen by
		// the request too.
		this.pageSize = builder.pageSize;
		this.page = builder.page;
		this.offset = builder.offset;
		this.params = builder.params;
		this.mode = builder.mode;
	}

	@Override
	public final boolean equals(Object object) {
		if (object instanceof ListRequest) {
			ListRequest other = (ListRequest) object;
			// params are compared with Map.equals, and two null maps count as equal.
			return mode == other.mode
					&& pageSize == other.pageSize
					&& page == other.page
					&& offset == other.offset
					&& (params == null ? other.params == null : params.equals(other.params));
		} else {
			return false;
		}
	}

    /**
     * request建造类
     */
    public static final class ListRequestBuilder {
        private int mode = 1;
        private int pageSize = 20;
        private int page = 1;
        private int offset = 1;
        private Map<String, Object> params;

        /**
         * 设置pageSize
         * 
         * @param pageSize pageSize
         * @return ListRequestBuilder
         */
        public final ListRequestBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * 刷新
         * 
         * @return ListRequestBuilder
         */
        public final ListRequestBuilder resetPage() {
            // Only the page goes back to 1; offset, page size, mode and params keep their values.
            this.page = 1;
            return this;
        }

        /**
         * 设置请求的offset
         * 
         * @param page page
         * @return ListRequestBuilder
         */
        public final ListRequestBuilder setPage(int page) {
            // The value is stored as the offset; the builder's page keeps its current value.
            this.offset = page;
            return this;
        }

        /**
         * 设置
         * 
         * @param params params
         * @return ListRequestBuilder
         */
        public final ListRequestBuilder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }
        /**
         * 设置mode
         * 
         * @param mode mode
         * @return ListRequestBuilder
         */
        public final ListRequestBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * 生产一个ListRequest对象
         * 
         * @return ListRequest
         */
        public final ListRequest build() {
            return new ListRequest(this);
        }
    }
}
