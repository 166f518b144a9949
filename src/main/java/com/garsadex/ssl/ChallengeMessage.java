package com.garsadex.ssl;

/**
 * The challenge (RADIUS) step: the question the gateway asks.
 */
public class ChallengeMessage extends BaseMessage {
    public String challengeMsg;
}
