/*
 * Credentials that LoginJSON.login serializes with Gson as the members user and pass.
 */
package com.lansator.queopAppSence.dto;

public class LoginDTO {

	private String user;
	private String pass;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
