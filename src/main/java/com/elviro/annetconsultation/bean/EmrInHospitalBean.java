/*
 * Adds no members to EmrFirstCourseBean and inherits its fields, accessors and Serializable.
 */
package com.elviro.annetconsultation.bean;

public class EmrInHospitalBean extends EmrFirstCourseBean {
}
