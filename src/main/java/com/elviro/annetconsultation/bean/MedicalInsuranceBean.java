package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class MedicalInsuranceBean implements Serializable {
    private LinkedHashMap<String, String> hashMap;
    private String time = "";
    private String title = "";

    public LinkedHashMap<String, String> getHashMap() {
        return hashMap;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHashMap(LinkedHashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }
}
