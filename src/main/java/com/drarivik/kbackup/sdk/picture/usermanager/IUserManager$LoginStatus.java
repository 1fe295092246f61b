/*
 * Lists six login states: unknown, never logged in, expired or valid token, and expired or valid
 * data.
 */
package com.drarivik.kbackup.sdk.picture.usermanager;

public enum IUserManager$LoginStatus {
	
	enum_status_unknown,
	enum_status_nerver_login,
	enum_status_token_expired,
	enum_status_token_valid,
	enum_status_data_expired,
	enum_status_data_valid
}
