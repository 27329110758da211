package com.alvilin.livevideo.core;

/**
 * CategoryLabelRequestParams.
 */
public final class CategoryLabel {
    
    public int category;
    /**
     * Each label owns its own request with the builder defaults.
     */
    public ListRequest request = new ListRequest.ListRequestBuilder().build();
    /**
     * 目录标题.
     */
    public String labelTitle;

    /**
     * Return category and labelTitle string.
     * 
     * @return category is %category, labelTitle is %labelTitle
     */
    @Override
    public final String toString() {
        return "category is " + category + ", labelTitle is " + labelTitle;
    }
}
