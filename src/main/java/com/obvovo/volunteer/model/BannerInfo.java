/*
 * Immutable holder for one banner: the article id it refers to, its caption text, its image
 * address and a url. All four are set in the constructor.
 */
package com.obvovo.volunteer.model;

public class BannerInfo {
    private String articleId;
    private String bannerContent;
    private String imgUrl;
    private String url;

    public BannerInfo(String articleId, String bannerContent, String imgUrl, String url) {
        this.articleId = articleId;
        this.bannerContent = bannerContent;
        this.imgUrl = imgUrl;
        this.url = url;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getBannerContent() {
        return bannerContent;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
