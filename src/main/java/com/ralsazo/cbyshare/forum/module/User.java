/*
 * Holds one user's profile values, filled through the setters and read through the getters without
 * checks or conversion; id is kept as a string, and score is the only numeric field.
 */
package com.ralsazo.cbyshare.forum.module;

/**
 * A forum user's profile as the server sends it; score is the user's points.
 */
public class User {

	/**
	 * password is held as the plain string it was set to, like the other account strings; each
	 * stays null until set.
	 */
	private String in_time,nickname,open_id,thirdlogin_type,expire_time,avatar,password,url;

	/**
	 * token, like every string field, is stored exactly as given and stays null until its setter
	 * runs.
	 */
	private String id,username,email,mission,token,address,gender,signature;
	/**
	 * Defaults to 0 when setScore is never called, so 0 cannot tell a user without points from an
	 * unset score.
	 */
	private int score;

	public void setIn_time(String in_time) {
		this.in_time = in_time;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public void setThirdlogin_type(String thirdlogin_type) {
		this.thirdlogin_type = thirdlogin_type;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMission(String mission) {
		this.mission = mission;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIn_time() {
		return in_time;
	}

	public String getAddress() {
		return address;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public int getScore() {
		return score;
	}
}
