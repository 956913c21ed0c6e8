/*
 * Holds a single evaluation entry: the reviewer's nickname, the date and text of the evaluation,
 * an image id and a grade. All five values are set together by the constructor, and each can be
 * replaced later through its setter.
 */
package com.ralsazo.cbyshare.model;

public class EvaItem {
    String nickName;
    String evaluateDate;
    String evaluateContent;
    /**
     * Kept as text, not as an int resource id.
     */
    String imageId;
    /**
     * Stored as a plain int; the shown code applies no range limit.
     */
    int evaluateGrade;

    /**
     * Arguments are stored as given, in field order; the date stays a string, so any formatting is
     * done elsewhere.
     */
    public EvaItem(String nickName, String evaluateDate, String evaluateContent, String imageId, int evaluateGrade) {
        this.nickName = nickName;
        this.evaluateDate = evaluateDate;
        this.evaluateContent = evaluateContent;
        this.imageId = imageId;
        this.evaluateGrade = evaluateGrade;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEvaluateDate() {
        return evaluateDate;
    }

    public void setEvaluateDate(String evaluateDate) {
        this.evaluateDate = evaluateDate;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getEvaluateGrade() {
        return evaluateGrade;
    }

    public void setEvaluateGrade(int evaluateGrade) {
        this.evaluateGrade = evaluateGrade;
    }
}
