/*
 * Adds no members to CriticalValueBean; PushBaseBean keeps a list of this type apart from its
 * critical values.
 */
package com.elviro.annetconsultation.bean;

public class MedicalInsuranceBean extends CriticalValueBean {
}
