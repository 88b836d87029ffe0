/*
 * Serializable holder for a phone number and an auth code, with plain getters and setters and no
 * parsing or checks.
 */
package com.lannoro.pmkoo.model;

import java.io.Serializable;

public class RegisterEntity implements Serializable {
	/**
	 * Fixed serial id, so serialized forms stay compatible while this value is unchanged.
	 */
	private static final long serialVersionUID = 4328293613918288440L;
	private String phone_Num;
	private String authCode;
	public String getPhone_Num() {
		return phone_Num;
	}
	public void setPhone_Num(String phone_Num) {
		this.phone_Num = phone_Num;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
