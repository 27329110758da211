// Stands in for the projection SDK's record of the phone that sent a play command, handed to the
// player with the command.
package com.tencent.qqlive.projection;

import java.io.Serializable;

public class ReportPhoneInfo implements Serializable {
    public String phoneGuid;
    public String bindFrom;
    public String phoneType;
}
