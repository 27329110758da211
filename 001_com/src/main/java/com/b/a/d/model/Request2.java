/*
 * Abstract base for requests that carries the user's Credentials through a plain setter and
 * getter, while subclasses add their own body.
 */
package com.b.a.d.model;

/** 请求 ,目前只用于登陆接口*/
public abstract class Request2 {
    private Credentials credentials;
    
    public final void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
    
    
    public final Credentials getCredentials() {
        return credentials;
    }
}
