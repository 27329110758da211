/*
 * Plain data holder for one recommended program in the recommend list; all fields are public and
 * set directly. toString prints most fields but leaves out extra and detail, and labels channelId
 * as cid.
 */
package com.alvilin.livevideo.recommend.model;

public class RecommendProgram
{
    public String id;
    public String title;
    public String poster;
    public String extra;
    public String score;
    public String type;
    public String icon;
    public int category;
    public String channelId;
    public String detail;

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("RecommendProgram{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", poster='").append(poster).append('\'');
        sb.append(", score='").append(score).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", icon='").append(icon).append('\'');
        // category is an int, so it is printed without quotes, unlike the String fields around it.
        sb.append(", category=").append(category);
        sb.append(", cid='").append(channelId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
