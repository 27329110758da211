/*
 * Holds a login user name and password behind getters only; the class itself has no setter or
 * constructor that assigns them.
 */
package com.b.a.d.model;

/**
 *        username、password 用户登录凭证
 */
public final class Credentials {
    private String userName;
    private String password;
    
    public final String getPassword() {
        return this.password;
    }
    
    public final String getUserName() {
        return this.userName;
    }
}
