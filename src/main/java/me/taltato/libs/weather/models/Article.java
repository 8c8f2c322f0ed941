/*
 * Serializable holder for an article's text and two URL strings. All three are set once in the
 * constructor and exposed only through getters, so an instance never changes after creation.
 */
package me.taltato.libs.weather.models;

import java.io.Serializable;

public class Article implements Serializable {
    private String text;
    private String URL;
    private String URLArt;

    public String getText() {return text;}
    public String getURL() {return URL;}
    public String getURLArt() {return URLArt;}

    public Article(String mText,String mURL,String  mURLArt) {
        this.text = mText;
        this.URL = mURL;
        this.URLArt = mURLArt;
    }
}
