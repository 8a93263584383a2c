/*
 * Parses one event from JSON, keeping its id, title and two text fields as given; a bad key leaves
 * the fields after it unset.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

	public int EventId;
	public String EventTitle;
	public String EnglishText;
	public String SpanishText;
	
	public Event(JSONObject jObject){
		try {
			EventId = jObject.getInt("EventId");
			EventTitle = jObject.getString("EventTitle");
			EnglishText = jObject.getString("EnglishText");
			SpanishText = jObject.getString("SpanishText");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
