/*
 * One user action row for a local LitePal table: who acted, an operation id, free text content and
 * a timestamp, stored through the DataSupport base class.
 */
package com.elviro.annetconsultation.bean;

import org.litepal.crud.DataSupport;

/**
 * 用户行为记录（本地表，达到条数后打包上传）
 */
public class UserBehavior extends DataSupport {
    private String userId = "";
    private int operationId;
    private String content = "";
    private long timestamp;

    /**
     * The empty constructor lets LitePal create instances by reflection when it reads rows back.
     */
    public UserBehavior() {
    }

    public UserBehavior(String userId, int operationId, String content, long timestamp) {
        this.userId = userId;
        this.operationId = operationId;
        this.content = content;
        this.timestamp = timestamp;
    }

    public int getOperationId() {
        return operationId;
    }
}
