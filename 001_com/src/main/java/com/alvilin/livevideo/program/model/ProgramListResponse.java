/*
 * Gson model of a program list reply: a numeric category and its item entries.
 */
package com.alvilin.livevideo.program.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramListResponse {
    
    @SerializedName("category")
    public int category;
    
    @SerializedName("data")
    public List<ProgramItem2> items;
    
}
