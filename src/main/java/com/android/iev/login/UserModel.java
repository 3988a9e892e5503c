/*
 * Carries the signed-in user's id, nickname and username strings, exposed through getters only.
 */
package com.android.iev.login;

/** 服务器返回的用户 */
public class UserModel {

	private String userid;
	private String nickname;
	private String username;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}
}
