/*
 * Immutable holder for one article: its title, content, image, id and url. All five are set once
 * in the constructor and read through getters.
 */
package com.obvovo.volunteer.model;

public class ArticleInfo {
    private String articleTitle;
    private String articleContent;
    private String articleImg;
    private String articleId;
    /**
     * Stored exactly as given, with no check here for null, an empty string or the text "null".
     */
    private String url;

    public ArticleInfo(String articleTitle, String articleContent, String articleImg, String articleId, String url) {
        this.articleTitle = articleTitle;
        this.articleContent = articleContent;
        this.articleImg = articleImg;
        this.articleId = articleId;
        this.url = url;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public String getArticleImg() {
        return articleImg;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getUrl() {
        return url;
    }
}
