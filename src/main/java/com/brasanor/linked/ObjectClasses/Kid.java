/*
 * Parses one child from JSON: the id, the names and two status strings, then each ClassList
 * element as a Class_Kid in listClasses; KidsAdapter reads the names and InAppStatus.
 */
package com.brasanor.linked.ObjectClasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kid {

	public int StudentId;
	public String FirstName;
	public String LastName;
	public String ExpiryDate;
	public String InAppStatus;
	public ArrayList<Class_Kid> listClasses = new ArrayList<Class_Kid>();
	
	public Kid(JSONObject jObject){
		
		try {
			StudentId = jObject.getInt("StudentId");
			FirstName = jObject.getString("FirstName");
			LastName = jObject.getString("LastName");
			ExpiryDate = jObject.getString("ExpiryDate");
			InAppStatus = jObject.getString("InAppStatus");
			
			// ClassList is read last, so a missing array still leaves the child's own fields set
			// and listClasses empty.
			JSONArray classArray = jObject.getJSONArray("ClassList");
			for(int i = 0; i < classArray.length();i++){
				listClasses.add(new Class_Kid(classArray.getJSONObject(i)));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
