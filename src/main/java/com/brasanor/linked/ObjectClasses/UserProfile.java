/*
 * Parses the user's profile from JSON into static fields, so the values are shared by the whole
 * process rather than owned by any one instance.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

	public static int UserId;
	public static String UserType;
	public static String FirstName;
	public static String LastName;
	public static String Email;
	public static String Language;
	public static String InAppStatus;
	public static String ExpiryDate;
 	
	/**
	 * Each construction overwrites the previous profile, and the new object itself holds no state.
	 */
	public UserProfile(JSONObject jObject){
		try {
			UserId = jObject.getInt("UserId");
			UserType = jObject.getString("UserType");
			FirstName = jObject.getString("FirstName");
			LastName = jObject.getString("LastName");
			Email = jObject.getString("Email");
			Language = jObject.getString("Language");
			InAppStatus = jObject.getString("InAppStatus");
			ExpiryDate = jObject.getString("ExpiryDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
