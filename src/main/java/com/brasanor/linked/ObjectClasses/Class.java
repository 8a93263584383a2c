/*
 * Builds one class record from a JSON object, copying each keyed value into a public field;
 * ClassesAdapter shows its ClassName.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Class {

	public int ClassId;
	public String ClassName;
	public int TeacherId;
	public String Address;
	public String City;
	public String State;
	public String Zip;
	
	public Class(JSONObject jObject){
		try {
			ClassId = jObject.getInt("ClassId");
			TeacherId = jObject.getInt("TeacherId");
			ClassName = jObject.getString("ClassName");
			Address = jObject.getString("Address");
			City = jObject.getString("City");
			State = jObject.getString("State");
			Zip = jObject.getString("Zip");
			
		} catch (JSONException e) {
			// A missing or wrong-typed key stops parsing at that key, so the fields after it stay
			// at their defaults.
			e.printStackTrace();
		}
	}
}
