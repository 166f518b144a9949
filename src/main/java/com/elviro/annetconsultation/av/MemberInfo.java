/*
 * Holds one video-room member's identifier plus flags for audio, camera video and screen video,
 * all off until set.
 */
package com.elviro.annetconsultation.av;

/**
 * 视频房间成员
 */
public class MemberInfo {
    public String identifier = "";
    public boolean hasAudio = false;
    public boolean hasCameraVideo = false;
    public boolean hasScreenVideo = false;

    public MemberInfo(String identifier) {
        this.identifier = identifier;
    }
}
