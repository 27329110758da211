/*
 * Pairs a stream id with its quality string as decoded from JSON. LiveProgram reads the quality to
 * build its quality list, and compares stream lists through the equals defined here.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;

public final class StreamInfo {
    @SerializedName("stream_id")
    private String streamId;

    @SerializedName("quality")
    private String quality;

    public final String getStreamId() {
        return streamId;
    }

    public final String getQuality() {
        return quality;
    }

    /**
     * Two streams are equal when both id and quality match, with null equal only to null. Because
     * the class is final, the getClass check rejects every other type.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamInfo that = (StreamInfo) o;

        if (streamId != null ? !streamId.equals(that.streamId) : that.streamId != null) return false;
        return !(quality != null ? !quality.equals(that.quality) : that.quality != null);

    }

    /**
     * Hashes the same two fields that equals compares, so equal streams get equal hash codes.
     */
    @Override
    public final int hashCode() {
        int result = streamId != null ? streamId.hashCode() : 0;
        result = 31 * result + (quality != null ? quality.hashCode() : 0);
        return result;
    }
}
