package com.garsadex.ssl;

/**
 * Extra data handed to {@link LoginResultListener#onLoginProcess} with an intermediate auth step.
 */
public class BaseMessage {
}
