/*
 * Declares no fields or methods; it is an empty serializable type.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class LeagueLinkWebBean implements Serializable {
}
