package com.ralsazo.cbyshare.forum.module;

/**
 * One row of the points ranking: the user and its rank (rangeNum, 1 at the top), score
 * and gold.
 */
public class RankingJifen {

	private String id,avatar,nickname,username;
	/**
	 * rangeNum comes with the row; it is not derived from score here. score and username are set
	 * but have no getter.
	 */
	private int rangeNum,score,gold;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRangeNum(int rangeNum) {
		this.rangeNum = rangeNum;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getId() {
		return id;
	}

	public int getRangeNum() {
		return rangeNum;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getGold() {
		return gold;
	}
}
