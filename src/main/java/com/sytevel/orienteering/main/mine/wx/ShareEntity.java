package com.sytevel.orienteering.main.mine.wx;

/**
 * A web page shared to WeChat: title, description, the page link and the URL of its thumbnail.
 */
public class ShareEntity {

    private String title;
    private String content;
    private String link;
    private String image;

    public ShareEntity(String title, String content, String link, String image) {
        this.title = title;
        this.content = content;
        this.link = link;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
