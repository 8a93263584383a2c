/*
 * Holds three string constants naming in-app states: Pending, Expired, No.
 */
package com.brasanor.linked.app;

public class InAppStatus {
	public static final String PENDING = "Pending";
	public static final String EXPIRED = "Expired";
	public static final String NO = "No";
}
