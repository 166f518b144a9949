package com.elviro.annetconsultation.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String userId = "";

    public String getUserId() {
        return userId;
    }
}
