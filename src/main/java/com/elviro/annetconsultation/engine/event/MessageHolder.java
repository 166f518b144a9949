/*
 * Declares an empty public class with no state or behavior of its own.
 */
package com.elviro.annetconsultation.engine.event;

public class MessageHolder {

}
