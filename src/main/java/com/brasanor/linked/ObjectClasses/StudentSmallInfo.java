/*
 * Parses a student's id and names from JSON; isSelected is absent from the JSON and starts false
 * on each new object.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentSmallInfo {

	public int StudentId;
	public String FirstName;
	public String LastName;
	public boolean isSelected = false;
	
	public StudentSmallInfo(JSONObject jObject){
		try {
			StudentId = jObject.getInt("StudentId");
			FirstName = jObject.getString("FirstName");
			LastName = jObject.getString("LastName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
