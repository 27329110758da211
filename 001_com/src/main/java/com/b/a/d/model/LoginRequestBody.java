/*
 * Plain holder for the fields of a login request body, filled through setters before sending. The
 * login type is not set freely: a dedicated setter fixes it to the password type.
 */
package com.b.a.d.model;

/**
 *        LoginReqBody 登陆请求中的body
 */
public final class LoginRequestBody extends RequestBody{
    private String seqNo;
    private String source;
    private String loginAccount;
    /**
     * Stays 0 until setLoginTypePassword stores 1, because the class has no general setter for it.
     */
    private int loginType;
    private String password;
    private String timeStamp;
    /**
     * terminalType and terminalModel have getters but no setters in this class, so they stay null
     * unless assigned some other way.
     */
    private String terminalType;
    private String terminalModel;
    
    public final String getSeqNo() {
		return seqNo;
	}
    
    public final void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public final String getSource() {
		return source;
	}
	
	public final void setSource(String source) {
		this.source = source;
	}

	public final String getLoginAccount() {
		return loginAccount;
	}
	
	public final void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}
	
	public final int getLoginType() {
		return loginType;
	}
	
	public final void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Marks the request as a password login by storing type 1.
	 */
	public final void setLoginTypePassword() {
		this.loginType = 1;
	}
	
	public final void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public final String getPassword() {
		return password;
	}

	public final String getTimeStamp() {
		return timeStamp;
	}

	public final String getTerminalType() {
		return terminalType;
	}

	public final String getTerminalModel() {
		return terminalModel;
	}

	@Override
    public final String toString() {
        // Renders every field as a quoted key/value string, with the password in plain text and
        // unset fields printed as null.
        return "{'SeqNo':'" + seqNo + "','source':'" + source + "','soginAccount':'" + loginAccount + "','LoginType':'" 
        	+ loginType + "','Password':'" + password + "','TimeStamp':'" + timeStamp + "','TerminalType':'" + terminalType
        	+ "','TerminalModel':'"	+ terminalModel + 
        "'}";
    }
    
}
