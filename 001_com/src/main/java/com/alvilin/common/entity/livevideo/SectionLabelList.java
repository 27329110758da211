package com.alvilin.common.entity.livevideo;

/**
 * The answer of a premium section request (VodApi.requestQqVip): the section with its labels,
 * cached as it came.
 */
public class SectionLabelList extends SectionInfo {
}
