/*
 * Label and bookable flag for one time slot, fixed at construction; TimeAdapter reads both to draw
 * the slot and to accept taps.
 */
package com.elviro.annetconsultation.view.datatimepicker;

public class TimeSlot {
    private String text = "";
    private boolean available = true;

    public TimeSlot(String text, boolean available){
        this.text = text;
        this.available = available;
    }

    public String getText(){
        return text;
    }

    public boolean getAvailable(){
        return available;
    }
}
