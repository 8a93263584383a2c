/*
 * Parses an event category id and name from JSON; if EventCategoryId is missing, the name is never
 * read and stays null.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCategory {

	public int EventCategoryId;
	public String EventCategoryName;
	
	public EventCategory(JSONObject jObject){
		try {
			EventCategoryId = jObject.getInt("EventCategoryId");
			EventCategoryName = jObject.getString("EventCategoryName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
