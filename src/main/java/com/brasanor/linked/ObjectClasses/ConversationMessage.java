/*
 * Holds one message of a conversation parsed from JSON; Time is kept as the raw string, and
 * ConversationAdapter shows it unchanged.
 */
package com.brasanor.linked.ObjectClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMessage {

	public int UserId;
	public String UserName;
	public String Message;
	public String UserType;
	public String Time;
	
	public ConversationMessage(JSONObject jObject){
		try {
			UserId = jObject.getInt("UserId");
			UserName = jObject.getString("UserName");
			Message = jObject.getString("Message");
			UserType = jObject.getString("UserType");
			Time = jObject.getString("Time");
		} catch (JSONException e) {
			// A failed key leaves the remaining strings null.
			e.printStackTrace();
		}
	}
}
