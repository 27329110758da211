// Stands in for the projection SDK's definition entry of a play command: name and value.
package com.tencent.qqlive.projection;

import java.io.Serializable;

public class ProjectionPlayControlClarity implements Serializable {
    private String clarityName;
    private String clarityValue;

    public String getClarityName() {
        return clarityName;
    }

    public void setClarityName(String clarityName) {
        this.clarityName = clarityName;
    }

    public String getClarityValue() {
        return clarityValue;
    }

    public void setClarityValue(String clarityValue) {
        this.clarityValue = clarityValue;
    }
}
