/*
 * Serializable holder for one banner entry: the image to show, the URL to open, and the title,
 * content and URL used for sharing. Being Serializable lets it be stored in an Intent extra or a
 * Bundle. Values are set through the constructor or the setters, and none are checked.
 */
package com.ralsazo.cbyshare.model;

import java.io.Serializable;

public class BannerModel implements Serializable {
    /**
     * Fields are package-private, so classes in the model package can read them without the
     * getters.
     */
    String image;
    String openUrl;
    String shareTitle;
    String shareContent;
    String shareUrl;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Takes the five values in field order; nulls are stored as given.
     */
    public BannerModel(String image, String openUrl, String shareTitle, String shareContent, String shareUrl) {
        this.image = image;
        this.openUrl = openUrl;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
    }

    @Override
    public String toString() {
        // Builds a log string that puts all five fields after the label ShareModel, with each
        // value following an opening quote mark.
        return "ShareModel{" +
                "image='" + image +
                ", openUrl='" + openUrl +
                ", shareTitle='" + shareTitle +
                ", shareContent='" + shareContent +
                ", shareUrl='" + shareUrl +
                '}';
    }
}
