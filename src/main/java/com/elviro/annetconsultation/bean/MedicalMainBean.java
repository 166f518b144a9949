/*
 * Describes one display item: a label, an image resource id with an alpha value, a text color and
 * an optional key. All the ints are stored as given, with no range checks.
 */
package com.elviro.annetconsultation.bean;

public class MedicalMainBean {

    private String name = "";
    /**
     * These zero defaults never last, because both constructors overwrite all four ints with the
     * values passed in.
     */
    private int imageResId = 0;
    private int imageAlpha = 0;
    private int textColor = 0;
    private String key = "";

    /**
     * Leaves key as ""; use the five-argument constructor or setKey when a key is needed.
     */
    public MedicalMainBean(String name, int imageResId, int imageAlpha, int textColor) {
        this.name = name;
        this.imageResId = imageResId;
        this.imageAlpha = imageAlpha;
        this.textColor = textColor;
    }

    public MedicalMainBean(String name, int imageResId, int imageAlpha, int textColor, String key) {
        this.name = name;
        this.imageResId = imageResId;
        this.imageAlpha = imageAlpha;
        this.textColor = textColor;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(int imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Omits key, so two items that differ only by key print the same text.
     */
    @Override
    public String toString() {
        return "MedicalMainBean{" +
                "name='" + name + '\'' +
                ", imageResId=" + imageResId +
                ", imageAlpha=" + imageAlpha +
                ", textColor=" + textColor +
                '}';
    }
}
