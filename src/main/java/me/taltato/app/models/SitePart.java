package me.taltato.app.models;

import java.io.Serializable;

/**
 * A service of the portal's site shown in About: icon is a drawable resource id, siteUrl the page
 * it opens.
 */
public class SitePart implements Serializable {
    private int icon;
    private String name;
    private String description;
    private String siteUrl;

    /**
     * All four values are fixed at construction and there are no setters, so a changed service
     * needs a new SitePart.
     */
    public SitePart(int icon, String name, String description, String siteUrl) {
        this.icon = icon;
        this.name = name;
        this.description = description;
        this.siteUrl = siteUrl;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSiteUrl() {
        return siteUrl;
    }
}
