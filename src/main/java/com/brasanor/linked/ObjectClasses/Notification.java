/*
 * Parses one notification from JSON into public fields; NotificationAdapter shows SenderName and
 * Time and uses InAppStatus to decide whether a lock icon is visible.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

	public int TeacherId;
	public int StudentId;
	public String StudentName;
	public String SenderName;
	public String Description;
	public String Time;
	public int EventId;	
	public String NotificationType;
	public String InAppStatus;
	
	public Notification(JSONObject jObject){
		try {
			TeacherId = jObject.getInt("TeacherId");
			StudentId = jObject.getInt("StudentId");
			// The three ints are read before the strings, so a bad EventId leaves every string
			// null.
			EventId = jObject.getInt("EventId");
			StudentName = jObject.getString("StudentName");
			SenderName = jObject.getString("SenderName");
			Description = jObject.getString("Description");
			NotificationType = jObject.getString("NotificationType");
			Time = jObject.getString("Time");
			InAppStatus = jObject.getString("InAppStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
