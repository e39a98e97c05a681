package com.calvevex.garudpuranaudio.Utils;

import java.io.Serializable;

/**
 * One track: the name shown as the title and the URL it streams from.
 */
public class Model implements Serializable {

    private String name;
    private String URL;

    public Model(String name, String URL) {
        this.name = name;
        this.URL = URL;
    }

    public String getName() {
        return name;
    }

    public String getURL() {
        return URL;
    }
}
