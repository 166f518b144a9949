package com.garsadex.ssl;

/**
 * The change-password step: the rules the new password must meet.
 */
public class ChangePswMessage extends BaseMessage {
    public String policyMsg;
}
