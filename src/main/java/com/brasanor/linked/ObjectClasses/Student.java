/*
 * Parses one student's ids, class name, full name, email and address from JSON into public fields;
 * isSelected is not read from JSON and starts false on each new object.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Student {

	public int StudentId;
	public int ClassId;
	public String ClassName;
	public String FirstName;
	public String LastName;
	public String MiddleName;
	public String Email;
	public String Address;
	public String City;
	public String State;
	public String Zip;
	public boolean isSelected = false;
	
	public Student(JSONObject jObject){
		try {
			StudentId = jObject.getInt("StudentId");
			ClassId = jObject.getInt("ClassId");
			ClassName = jObject.getString("ClassName");
			FirstName = jObject.getString("FirstName");
			LastName = jObject.getString("LastName");
			// MiddleName is required like the other keys; if it is missing, parsing stops before
			// Email and the address fields.
			MiddleName = jObject.getString("MiddleName");
			Email = jObject.getString("Email");	
			Address = jObject.getString("Address");
			City = jObject.getString("City");
			State = jObject.getString("State");
			Zip = jObject.getString("Zip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
