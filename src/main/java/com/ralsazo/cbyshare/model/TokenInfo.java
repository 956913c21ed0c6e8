package com.ralsazo.cbyshare.model;

/**
 * The OAuth tokens of the logged-in user, with the error fields of the token response; all are kept
 * as the strings they are given.
 */
public class TokenInfo {
	/**
	 * There are no setters, so new tokens mean a new TokenInfo. Nothing here checks which of the
	 * fields are set.
	 */
	String access_token;
	String refresh_token;
	String error;
	String error_description;

	public TokenInfo(String access_token, String refresh_token, String error, String error_description) {
		this.access_token = access_token;
		this.refresh_token = refresh_token;
		this.error = error;
		this.error_description = error_description;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getError() {
		return error;
	}

	public String getError_description() {
		return error_description;
	}
}
