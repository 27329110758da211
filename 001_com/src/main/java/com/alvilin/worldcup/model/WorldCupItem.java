package com.alvilin.worldcup.model;

import com.alvilin.common.entity.livetv.Channel;

import java.util.List;

/**
 * One match of the world cup screen: its tab (type), teams, start time and state (1 live, 2 and 3
 * not started, 4 over), the live channels that show it, and whether videos of it stand (videoStatus 0).
 */
public final class WorldCupItem {
    public String id;
    public String type;
    public String homeTeam;
    public String guestTeam;
    public String time;
    public int status;
    public int videoStatus;
    public List<Channel> channels;
}
