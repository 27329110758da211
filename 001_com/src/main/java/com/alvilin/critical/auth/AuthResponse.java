/*
 * Holds the fields of a parsed login reply and decides whether its token is still usable.
 */
package com.alvilin.critical.auth;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AuthResponse{
    public String seqNo;
    public String userId;
    public String userToken;
    public String expireTime;
    public String result;
    public String message;
    
    /**
     * True only with a non-empty token and an ExpireTime in yyyyMMddHHmmss form, parsed in the
     * default time zone and later than SystemUtil's current time; an unparsable time gives false.
     */
    public final boolean isValid(){
        if (StringUtil.isEmptyString(userToken) || StringUtil.isEmptyString(expireTime)) {
            return false;
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date expTime = sdf.parse(expireTime);
                long now = SystemUtil.currentTimeMillis();
                if (expTime.getTime() > now) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
