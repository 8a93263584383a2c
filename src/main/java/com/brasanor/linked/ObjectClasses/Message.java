/*
 * Represents one row of the message list, built either from JSON or from three display strings;
 * isChecked is UI state that MessagesAdapter toggles and that is never read from JSON.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

	public int TeacherId;
	public int StudentId;
	public String StudentName;
	public int EventId;
	public String EventTitle;
	public boolean IsUnreadMessages;
	public String Time;
	public boolean isChecked = false;
	
	/**
	 * Sets only what a row displays, so the ids stay 0 and IsUnreadMessages stays false.
	 */
	public Message(String name, String eventName, String time){
		Time = time;
		StudentName = name;
		EventTitle = eventName; 		
	}
	
	public Message(JSONObject jObject){
		try {
			TeacherId = jObject.getInt("TeacherId");
			StudentId = jObject.getInt("StudentId");
			StudentName = jObject.getString("StudentName");
			EventId = jObject.getInt("EventId");
			EventTitle = jObject.getString("EventTitle");
			IsUnreadMessages = jObject.getBoolean("IsUnreadMessages");
			Time = jObject.getString("Time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
