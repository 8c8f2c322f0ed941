/*
 * Serializable container for per-city recommendation data: a pollution title and message, UV text,
 * a magnetic value, a code string, the URL the data was requested from, and a list of Illness
 * entries. Every field except the illness list has a getter and a setter; the list has only a
 * getter.
 */
package me.taltato.libs.weather.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * model class for recommendations
 */
public class Recommendations implements Serializable {

    private String city;

    private String pollutionMessage;

    private String pollutionTitle;

    private String uvText;
    /**
     * Primitive int, so it reads 0 until set, whereas the String fields stay null.
     */
    private int magnetic;
    private String codeld;

    private String requestedUrl;

    /**
     * Starts as an empty ArrayList and is never reassigned here, so getIllnesses returns this same
     * live list and callers fill it by adding to it. Serializing a non-empty list requires Illness
     * to be Serializable too.
     */
    private List<Illness> illnesses = new ArrayList<Illness>();

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPollutionMessage() {
        return pollutionMessage;
    }

    public String getPollutionTitle() {
        return pollutionTitle;
    }

    public void setPollutionMessage(String pollutionMessage) {
        this.pollutionMessage = pollutionMessage;
    }

    public void setPollutionTitle(String pollutionTitle) {
        this.pollutionTitle = pollutionTitle;
    }

    public void setRequestedUrl(String requestedUrl) {
        this.requestedUrl = requestedUrl;
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    public List<Illness> getIllnesses() {
        return illnesses;
    }

    public String getUvText(){return this.uvText;}

    public String getCodeld(){return this.codeld;}
    public void setCodeld(String mCodeld){this.codeld = mCodeld;}
    public void setUvText(String text){this.uvText = text;}

    public int getMagnetic(){return this.magnetic;}
    public void setMagnetic(int magnetic){this.magnetic = magnetic;}
}
