/*
 * Declares an empty abstract class that has no members.
 */
package com.privenex.hiddenappsdetector.permission;

public abstract class a_2 {
}
