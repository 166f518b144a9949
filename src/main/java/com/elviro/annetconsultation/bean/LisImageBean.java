/*
 * Describes the image attachments of a lab report: a base path plus a '|'-separated list of file
 * names. getAllImageUrl turns these into one full path per name.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.util.ArrayList;

public class LisImageBean {
    private String imageInfo = "";
    /**
     * id and num start at -1, and the no-arg constructor keeps them there until a setter runs.
     */
    private int id = -1;
    private String patientSno = "";
    private String lisImagePath = "";
    private int num = -1;

    public LisImageBean() {

    }

    public LisImageBean(String imageInfo, int id, String patientSno, String lisImagePath, int num) {
        this.imageInfo = imageInfo;
        this.id = id;
        this.patientSno = patientSno;
        this.lisImagePath = lisImagePath;
        this.num = num;
    }

    public String getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public String getLisImagePath() {
        return lisImagePath;
    }

    public void setLisImagePath(String lisImagePath) {
        this.lisImagePath = lisImagePath;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Returns an empty list when either string is empty per CommonUtil.isEmpty. Otherwise each
     * name is appended to lisImagePath, adding a slash only when the path lacks one: path
     * "img/lab" with info "a.jpg|b.jpg" gives "img/lab/a.jpg" and "img/lab/b.jpg".
     */
    public ArrayList<String> getAllImageUrl() {
        ArrayList<String> urls = new ArrayList();
        if (!CommonUtil.isEmpty(imageInfo) && !CommonUtil.isEmpty(lisImagePath)) {
            // split drops trailing empty pieces, so "a.jpg|" yields one entry; a leading or
            // doubled bar yields an entry that is only the path plus a slash.
            String temp[] = imageInfo.split("\\|");
            for (int i = 0; i < temp.length; i++) {
                String item = temp[i];
                if (lisImagePath.endsWith("/")) {
                    urls.add(lisImagePath + item);
                } else {
                    urls.add(lisImagePath + "/" + item);
                }
            }
        }
        return urls;
    }
}
