/*
 * Login request that adds a LoginRequestBody to the credentials held by Request2.
 */
package com.b.a.d.model;

/** 
 * 登陆接口的数据模型
 */
public final class LoginRequest extends Request2 {
    private LoginRequestBody loginReqBody;
    
    public final LoginRequestBody getLoginReqBody() {
        return loginReqBody;
    }
    
    public final void setLoginReqBody(LoginRequestBody loginReqBody) {
        this.loginReqBody = loginReqBody;
    }
    
    @Override
    public final String toString() {
        // Builds the text through the body's own toString; a body that was never set prints as
        // null.
        return "{'loginReqBody':'" + loginReqBody + "}";
    }
    
}
