/*
 * Parses one guardian's id, name, email and postal address from a JSON object into public fields,
 * reading the keys in the order the fields are declared.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Guardian {

	public int GuardianId;
	public String FirstName;
	public String LastName;
	public String Email;
	public String Address;
	public String City;
	public String State;
	public String Zip;
	
	public Guardian(JSONObject jObject){
		
		try {
			// GuardianId is read first, so if it is missing every string field stays null.
			GuardianId = jObject.getInt("GuardianId");
			FirstName = jObject.getString("FirstName");
			LastName = jObject.getString("LastName");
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
