package com.alvilin.eyeprotect.entity;

import java.util.List;

/**
 * The online parameter "v2_eye_protect_config", read by Gson: eye_protect_enable is 1 when eye
 * protection is offered; the time lists hold milliseconds as text; the indexes pick the default
 * entry of each list.
 */
public class EyeProtectOnlineParamsEntity {
    public int eye_protect_enable;
    public List<String> watch_time_list;
    public List<String> rest_time_list;
    public int default_watch_time_index;
    public int default_rest_time_index;
}
