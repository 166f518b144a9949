/*
 * Stores a point with an int type, x and y float coordinates and a voice value, all changeable
 * through setters and printed together by toString.
 */
package com.elviro.annetconsultation.bean;

public class VoicePoint {
    private int pointType = 0;
    private float x = 0f;
    private float y = 0f;
    /**
     * Starts at 70 while the other fields start at 0, so both constructors give a point with voice
     * 70 until setVoice is called.
     */
    private float voice = 70f;

    public VoicePoint() {
    }

    /**
     * Sets only the type; x and y stay 0 and voice stays 70.
     */
    public VoicePoint(int pointType) {
        this.pointType = pointType;
    }


    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public int getPointType() {
        return pointType;
    }

    public float getVoice() {
        return voice;
    }

    public void setVoice(float voice) {
        this.voice = voice;
    }

    @Override
    public String toString() {
        return "VoicePoint{" +
                "pointType=" + pointType +
                ", x=" + x +
                ", y=" + y +
                ", voice=" + voice +
                '}';
    }
}
