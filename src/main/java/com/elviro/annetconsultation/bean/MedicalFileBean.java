/*
 * Describes one medical file for display: date, headline, title, suffix, path type and stored
 * path. getFileOnlyName takes the bare file name from a backslash-separated path.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

public class MedicalFileBean {

    private String fileDate = "";
    private String fileHeadline = "";
    private String filePath = "";
    private String fileSuffix = "";
    private String filePathType = "";
    private String fileTitle = "";

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getFileHeadline() {
        return fileHeadline;
    }

    public void setFileHeadline(String fileHeadline) {
        this.fileHeadline = fileHeadline;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns "" for a path that CommonUtil.isEmpty reports empty, and otherwise the text after
     * the last backslash. So C:\docs\a.pdf gives a.pdf, docs\a\ gives a because split drops
     * trailing empty pieces, and a path that uses forward slashes comes back whole.
     */
    public String getFileOnlyName() {
        String strRet = "";
        if (CommonUtil.isEmpty(filePath)) {
            return strRet;
        }
        // split on backslash path separators
        String[] strs = filePath.split("\\\\");
        if (strs != null && strs.length > 0) {
            strRet = strs[strs.length - 1];
        } else {
            // This runs only when split returns no pieces, which happens when the path consists
            // solely of backslashes; the path is then returned unchanged.
            return filePath;
        }
        return strRet;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFilePathType() {
        return filePathType;
    }

    public void setFilePathType(String filePathType) {
        this.filePathType = filePathType;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    @Override
    public String toString() {
        return "MedicalFileBean{" +
                "fileDate='" + fileDate + '\'' +
                ", fileHeadline='" + fileHeadline + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSuffix='" + fileSuffix + '\'' +
                ", filePathType='" + filePathType + '\'' +
                ", fileTitle='" + fileTitle + '\'' +
                '}';
    }
}
