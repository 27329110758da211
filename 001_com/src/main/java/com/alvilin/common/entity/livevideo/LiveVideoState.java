/*
 * Carries one live video status entry whose isActive is true only when state is exactly 1.
 */
package com.alvilin.common.entity.livevideo;

public class LiveVideoState {
    public int state;
    public int type;
    public String title;
    public String desc;
    public String url;
    public String image;

    public boolean isActive() {
        return state == 1;
    }

}
