package com.garsadex.ssl;

/**
 * The SMS auth step: the phone the code was sent to and the seconds until it may be sent again.
 */
public class SmsMessage extends BaseMessage {
    public String phoneNum;
    public int countDown;
}
