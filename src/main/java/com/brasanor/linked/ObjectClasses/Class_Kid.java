/*
 * Reads one class entry of a child's ClassList from JSON into public fields; Kid builds one of
 * these per array element.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Class_Kid {

	public int ClassId;
	public int TeacherId;
	public String ClassName;
	public String TeacherName;
	
	public Class_Kid(JSONObject jObject){
		try {
			ClassId = jObject.getInt("ClassId");
			TeacherId = jObject.getInt("TeacherId");
			ClassName = jObject.getString("ClassName");
			TeacherName = jObject.getString("TeacherName");
		} catch (JSONException e) {
			// On error, fields not yet read stay 0 or null.
			e.printStackTrace();
		}
	}
	
}
