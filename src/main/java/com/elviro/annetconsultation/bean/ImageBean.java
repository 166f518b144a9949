/*
 * Keeps a name, a URL and a loading flag; only the URL can be read back, and the flag starts false
 * until setLoading changes it.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private String name = "";
    private String url = "";
    private boolean loading;

    public ImageBean(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
