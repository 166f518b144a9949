/*
 * Declares an empty class with no members or behaviour.
 */
package com.elviro.annetconsultation.database;

public class UserInfoReservedDao {
}
