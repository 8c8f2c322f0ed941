package me.taltato.app.models;

import java.io.Serializable;

/**
 * An article of the portal found by a search: its title, page and picture, both absolute URLs.
 */
public class Article implements Serializable {
    /**
     * The three fields start as null, since the class has only the default constructor and nothing
     * here checks that the URLs are absolute.
     */
    private String name;
    private String url;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
