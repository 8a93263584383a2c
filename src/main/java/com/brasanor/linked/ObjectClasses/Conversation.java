/*
 * Parses one conversation from JSON: first its event and student header fields, then every element
 * of AllMessages, in order, as ConversationMessage objects in listConversation, which
 * ConversationAdapter can display.
 */
package com.brasanor.linked.ObjectClasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {
	
	public int EventId;
	public String EventTitle;
	public int StudentId;
	public String StudentName;
	public ArrayList<ConversationMessage> listConversation = new ArrayList<ConversationMessage>();
	
	public Conversation(JSONObject jObject){
		try {
			EventId = jObject.getInt("EventId");
			EventTitle = jObject.getString("EventTitle");
			StudentId = jObject.getInt("StudentId");
			StudentName = jObject.getString("StudentName"); 
			
			// If AllMessages is absent, listConversation stays empty while the header fields
			// already read keep their values.
			JSONArray convArray = jObject.getJSONArray("AllMessages");
			for(int i = 0; i < convArray.length();i++){
				listConversation.add(new ConversationMessage(convArray.getJSONObject(i)));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
