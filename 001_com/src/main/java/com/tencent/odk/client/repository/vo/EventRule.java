package com.tencent.odk.client.repository.vo;

/**
 * Filter rule for one event id: a percent of events to keep, or the field whose value must end
 * with samplingValue.
 */
public class EventRule {

    private final EventHandleType handleType;
    private final int percent;
    private final String samplingField;
    private final String samplingValue;

    public EventRule(EventHandleType handleType, int percent, String samplingField, String samplingValue) {
        this.handleType = handleType;
        this.percent = percent;
        this.samplingField = samplingField;
        this.samplingValue = samplingValue;
    }

    public EventHandleType getHandleType() {
        return handleType;
    }

    public int getPercent() {
        return percent;
    }

    public String getSamplingField() {
        return samplingField;
    }

    public String getSamplingValue() {
        return samplingValue;
    }
}
