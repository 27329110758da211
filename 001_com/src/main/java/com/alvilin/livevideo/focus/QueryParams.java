/*
 * Paging query settings built through Builder: page size, page, offset, mode flag and extra
 * arguments. equals compares all five, the extras by Map.equals, so two queries with the same
 * settings match.
 */
package com.alvilin.livevideo.focus;

import java.util.Map;

public final class QueryParams {
	/**
	 * the quantity of per page.
	 */
	private int pageSize;

	private int page;

	private int offset;

	/**
	 * user's extra argument
	 */
	private Map<String, Object> extras;

	private int mode;

	public int getPageSize() {
		return pageSize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPage() {
		return page;
	}

	public int getOffset() {
		return offset;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}

	/**
	 * A null map is ignored, keeping the current extras.
	 */
	public void setExtras(Map<String, Object> ads) {
		if (ads != null) {
			extras = ads;
		}
	}

	public QueryParams(QueryParams.Builder builder) {
		this.pageSize = builder.pageSize;
		this.page = builder.page;
		this.offset = builder.offset;
		this.extras = builder.extras;
		this.mode = builder.mode;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QueryParams)) {
			return false;
		}
		QueryParams params = (QueryParams) o;
		if (this.mode == params.mode
			&& this.pageSize == params.pageSize
			&& this.page == params.page
			&& this.offset == params.offset
			&& (this.extras == null ? params.extras == null : this.extras.equals(params.extras))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Defaults are page size 20, page 1, offset 1, mode 1 and no extras; enableMode and
	 * disableMode set mode to 1 and 0.
	 */
	public final static class Builder {
        private int pageSize = 20;
		private int page = 1;
		private int offset = 1;
		private Map<String, Object> extras;
		private int mode = 1;

		public QueryParams.Builder setPageSize(int size) {
			this.pageSize = size;
			return this;
		}

		public QueryParams.Builder enableMode() {
			this.mode = 1;
			return this;
		}

		public QueryParams.Builder disableMode() {
			this.mode = 0;
			return this;
		}

		public QueryParams.Builder setExtras(Map<String, Object> ads) {
			this.extras = ads;
			return this;
		}

		public QueryParams.Builder setOffset(int offset) {
			this.offset = offset;
			return this;
		}

		public QueryParams build() {
			return new QueryParams(this);
		}
	}
}
