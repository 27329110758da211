package com.alvilin.tv.channel.model;

/** One line of a channel's guide: its start ("HH:MM") and title. */
public class Program {
    public String startTime;
    public String title;
}
