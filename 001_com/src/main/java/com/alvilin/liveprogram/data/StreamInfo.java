/*
 * Gson model of one stream, with its quality label and stream id. LiveProgramInfo reads the
 * quality to rank streams and compares stream lists through the equals and hashCode here. Both use
 * streamId and quality, and two null values count as equal.
 */
package com.alvilin.liveprogram.data;

import com.google.gson.annotations.SerializedName;

public final class StreamInfo {
    @SerializedName("quality")
    private String quality;
    @SerializedName("stream_id")
    private String streamId;

    public final String getQuality() {
        return quality;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamInfo that = (StreamInfo) o;

        if (streamId != null ? !streamId.equals(that.streamId) : that.streamId != null) return false;
        if (quality != null ? !quality.equals(that.quality) : that.quality != null) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = streamId != null ? streamId.hashCode() : 0;
        result = 31 * result + (quality != null ? quality.hashCode() : 0);
        return result;
    }
}
