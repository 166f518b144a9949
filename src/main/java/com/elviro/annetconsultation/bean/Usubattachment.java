/*
 * Describes one attachment sub-item: its id, several location strings, the storage key, secret,
 * endpoint, bucket and folder, the file suffix, the parent item name, the type and a remark. Every
 * field is a String with no initializer, so an unset field is null rather than the empty-string
 * default used by the neighbouring beans. All access goes through the paired getters and setters.
 */
package com.elviro.annetconsultation.bean;

/**
 * 对应bean usubattachment
 */
public class Usubattachment {

    /**
     * 子项编号
     */
    private String subitemid;
    /**
     *相对路径
     */
    private String relativepath;
    /**
     * 路径
     */
    private String path;
    /**
     * 网络地址
     */
    private String netaddress;
    /**
     * key
     */
    private String osskey;
    /**
     * secret
     */
    private String osssecret;
    /**
     * 端点
     */
    private String endpoint;
    /**
     * 桶
     */
    private String bucket;
    /**
     * 文件夹
     */
    private String foldername;

    /**
     * 后缀名
     */
    private String suffix;
    /**
     * 附件父名称
     */
    private String parentitemname;

    /**文件类型**/
    private String filetype;

    /**文件说明**/
    private String remark;

    /**
     * Getters hand back the stored reference unchanged, so a caller must handle null for any field
     * not yet set.
     */
    public String getSubitemid() {
        return subitemid;
    }

    public void setSubitemid(String subitemid) {
        this.subitemid = subitemid;
    }

    public String getRelativepath() {
        return relativepath;
    }

    public void setRelativepath(String relativepath) {
        this.relativepath = relativepath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNetaddress() {
        return netaddress;
    }

    public void setNetaddress(String netaddress) {
        this.netaddress = netaddress;
    }

    /**
     * The key and secret are held and returned like the other fields, with no transformation here.
     */
    public String getOsskey() {
        return osskey;
    }

    public void setOsskey(String osskey) {
        this.osskey = osskey;
    }

    public String getOsssecret() {
        return osssecret;
    }

    public void setOsssecret(String osssecret) {
        this.osssecret = osssecret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * Folder name, suffix, bucket and path are separate fields, and nothing in this class combines
     * them into one location.
     */
    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getParentitemname() {
        return parentitemname;
    }

    public void setParentitemname(String parentitemname) {
        this.parentitemname = parentitemname;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
