/*
 * Parses a student's id, user type and names from JSON; the key that fails and every field after
 * it stay 0 or null.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfile {

	public int StudentId;
	public String UserType;
	public String FirstName;
	public String LastName;
	
	public StudentProfile(JSONObject jObject){
		try {
			StudentId = jObject.getInt("StudentId");
			UserType = jObject.getString("UserType");
			FirstName = jObject.getString("FirstName");
			LastName = jObject.getString("LastName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
