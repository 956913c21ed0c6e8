/*
 * Plain holder of strings with one getter and one setter per field. It does no checks or
 * conversion, so any field stays null until it is set.
 */
package com.ralsazo.dataprocess.publicmodel;

/**
 * The profile a third-party sign-in (QQ, WeChat) hands to the app's own login request.
 */
public class ThirdLoginModel {

    /**
     * All seven fields are String, so values such as gender and birthday stay as whatever text the
     * caller supplies.
     */
    private String loginType;
    private String openId;
    private String nickName;
    private String avatar;
    private String gender;
    private String thirdParam;
    private String birthday;

    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getThirdParam() { return thirdParam; }
    public void setThirdParam(String thirdParam) { this.thirdParam = thirdParam; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
}
