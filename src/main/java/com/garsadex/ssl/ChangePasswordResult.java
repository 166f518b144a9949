/*
 * Plain result of a password change: a success flag and a text describing the outcome.
 */
package com.garsadex.ssl;

public class ChangePasswordResult {
    public boolean isSuccess;
    public String resultStr;
}
