/*
 * Generic server reply wrapper whose data field takes the type the caller picks, such as AIDicom
 * in AiDicomService.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 服务器返回的消息：code（"OK"为成功）、message、data
 */
public class ResponseMessage<T> implements Serializable {
    private String code = "";
    private String message = "";
    /**
     * No default, so getData may return null; the loaders in this code check it before passing
     * data on.
     */
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
