/*
 * Parses an event type's category id, its own id and its name from JSON; reading stops at the
 * first missing or mistyped key.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class EventType {

	public int EventCategoryId;
	public int EventTypeId;
	public String EventTypeName;
	
	public EventType(JSONObject jObject){
		try {
			EventCategoryId = jObject.getInt("EventCategoryId");
			EventTypeId = jObject.getInt("EventTypeId");
			EventTypeName = jObject.getString("EventTypeName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
