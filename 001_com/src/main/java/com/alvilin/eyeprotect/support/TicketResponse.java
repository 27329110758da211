/*
 * Gson model of a ticket response in which the ticket, expiry and service id sit inside a nested
 * data object. Each getter reads through data, so data must have been present in the JSON.
 */
package com.alvilin.eyeprotect.support;

import com.google.gson.annotations.SerializedName;

public class TicketResponse {

    @SerializedName("data")
    private TicketData data;

    public final String getTicket() {
        return this.data.ticket;
    }

    public final long getExpires() {
        return this.data.expires;
    }

    public final String getServiceId() {
        return this.data.serviceId;
    }

    final class TicketData {
        @SerializedName("ticket")
        public String ticket;

        @SerializedName("expires")
        public long expires;

        @SerializedName("serviceId")
        public String serviceId;
    }

}
