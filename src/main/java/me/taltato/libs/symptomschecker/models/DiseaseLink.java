package me.taltato.libs.symptomschecker.models;

import java.io.Serializable;

/**
 * A disease named in a diagnosis; id is null when the server gave none for it.
 */
public class DiseaseLink implements Serializable {
    private String name;
    private String id;

    /**
     * Both values are fixed at construction; a link with a null id still keeps its name.
     */
    public DiseaseLink(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
