package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Class_Kid {

	public int ClassId;
	public int TeacherId;
	public String ClassName;
	public String TeacherName;
	
	/**
	 * A missing key stops parsing at that field; later fields stay 0 or null, and no exception
	 * escapes.
	 */
	public Class_Kid(JSONObject jObejct){
		try {
			ClassId = jObejct.getInt("ClassId");
			TeacherId = jObejct.getInt("TeacherId");
			ClassName = jObejct.getString("ClassName");
			TeacherName = jObejct.getString("TeacherName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
