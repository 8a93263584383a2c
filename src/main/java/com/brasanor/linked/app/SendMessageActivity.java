/*
 * Lets the user send a message in English and Spanish about a chosen event, to one student, to the
 * students ticked in MainFragmentActivity.listStudent, or to a whole class, depending on the
 * intent extras. onCreate only fetches the event categories and types. When that reply arrives,
 * onPostExecution(String) fills the lists and only then binds views and listeners, so nothing on
 * screen is wired until the first request succeeds. Picking a category refills the type spinner,
 * and picking a type fetches that type's events, which refill the event spinner and prefill both
 * message fields. Send posts a JSON body, and onPostExecution(String, int) handles the reply.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.Event;
import com.brasanor.linked.ObjectClasses.EventCategory;
import com.brasanor.linked.ObjectClasses.EventType;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends NetworkClass {

    TextView btnBack, btnSend;
    ImageView btnEnglish, btnSpanish;
    EditText txtMessageEnglish, txtMessageSpanish;

    Spinner spnrCategory, spnrEventType, spnrEvent;
    /**
     * Tells onPostExecution(String) which GET reply it is parsing. It is overwritten before each
     * GET, so a reply is always read as belonging to the most recently started request.
     */
    int currentRequest;

    /**
     * The names shown in the spinners. listCat and listEv follow the order of listEventCategory
     * and listEvent, so a spinner position indexes those lists directly. listType holds only the
     * selected category's types, so its positions do not match listEventType.
     */
    List<String> listCat, listType, listEv;
    ArrayList<EventCategory> listEventCategory = new ArrayList<EventCategory>();
    ArrayList<EventType> listEventType = new ArrayList<EventType>();
    ArrayList<Event> listEvent = new ArrayList<Event>();

    /**
     * Records which language field the toggle buttons last made visible.
     */
    boolean isEnglish = true;

    /**
     * NavFrom is "Single" or "Multi". isToClass ("Yes" or "No") is read only in the "Multi" case
     * and otherwise stays empty.
     */
    String NavFrom = "";
    String isToClass = "";

    int studentID, classID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmessage);

        // The extras and the "NavFrom" string must be present: a null bundle, or a null NavFrom,
        // throws on the next call.
        NavFrom = getIntent().getExtras().getString("NavFrom");
        if(NavFrom.equals("Single")){
            studentID = getIntent().getExtras().getInt("studentID");
        }else if(NavFrom.equals("Multi")){
            isToClass = getIntent().getExtras().getString("isToClass");
            if(isToClass.equals("Yes")){
                classID = getIntent().getExtras().getInt("ClassID");
            }
        }


        // Set before execute so the reply is routed to the basic-info branch of
        // onPostExecution(String).
        currentRequest = APIRequests.GetEventBasicInfo.toInt();
        Loaders.showProgressDialog(SendMessageActivity.this, "Please wait..");
        GetInBackground service = new GetInBackground();
        String str = BASE_URL + GetEventBasicInfo;
        service.execute(str);
    }

    public void initControls() {
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnSend = (TextView) findViewById(R.id.btnSend);
        txtMessageEnglish = (EditText)findViewById(R.id.txtMessageEnglish);
        txtMessageSpanish = (EditText)findViewById(R.id.txtMessageSpanish);

        btnEnglish = (ImageView) findViewById(R.id.btnEnglish);
        btnSpanish = (ImageView) findViewById(R.id.btnSpanish);

        spnrCategory = (Spinner) findViewById(R.id.spnrCategory);
        spnrEventType = (Spinner) findViewById(R.id.spnrEventType);
        spnrEvent = (Spinner)findViewById(R.id.spnrEvent);

        // Spinner Drop down elements
        listCat = new ArrayList<String>();
        // Built in the same order as listEventCategory, so the category listener can use the
        // spinner position as an index into it.
        for (int i = 0; i < listEventCategory.size(); i++) {
            listCat.add(listEventCategory.get(i).EventCategoryName);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listCat);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnrCategory.setAdapter(dataAdapter);
    }

    /**
     * Rebuilds the event spinner from listEvent after each events reply. Send is enabled only when
     * there is at least one event, and both message fields are prefilled from the current
     * selection.
     */
    public void setEvent(){
        listEv = new ArrayList<String>();

        for (int i = 0; i < listEvent.size(); i++) {
            listEv.add(listEvent.get(i).EventTitle);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listEv);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnrEvent.setAdapter(dataAdapter);

        // With an empty list, Send stays disabled, so the send handler never indexes an empty
        // listEvent.
        if(listEv.size() > 0){
            btnSend.setAlpha(1.0f);
            btnSend.setEnabled(true);

            txtMessageEnglish.setText(listEvent.get(spnrEvent.getSelectedItemPosition()).EnglishText);
            txtMessageSpanish.setText(listEvent.get(spnrEvent.getSelectedItemPosition()).SpanishText);
        }else{
            btnSend.setAlpha(0.5f);
            btnSend.setEnabled(false);
        }
    }

    /**
     * Handles replies to POST requests, which carry their request id. Only the SendMessage reply
     * is acted on here.
     */
    @Override
    public void onPostExecution(String response, int currentRequest) {
        Loaders.cancelProgressDialog();
        if(currentRequest == APIRequests.SendMessage.toInt()) {
            if(isJSONString(response)) {
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject(response);
                    JSONObject res = jObject.getJSONObject("Response");

                    int code = res.getInt("Code");
                    // On code 1, the caller receives RESULT_OK with an empty Intent and this
                    // screen closes.
                    if (code == 1) {

                        Toast.makeText(getApplicationContext(), "Message sent!", Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        // Any other code shows the server's Message, and the screen stays open
                        // with its text intact.
                        Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged. The progress dialog is already cancelled
                    // above.
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setListeners(){
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both languages must hold non-blank text, even though only one field is visible
                // at a time, so the user may need to switch languages to fill the hidden one.
                if(txtMessageEnglish.getText().toString().trim().length() > 0 && txtMessageSpanish.getText().toString().trim().length() > 0) {
                    UpdateInBackground asynkCall = new UpdateInBackground();
                    // The request id given here is passed back to onPostExecution(String, int)
                    // with the reply.
                    asynkCall.SetParams(BASE_URL + SendMessage, METHOD_POST, APIRequests.SendMessage.toInt());

                    try {
                        // Three payload shapes are built here. "Single" sends one student id with
                        // ClassId 0. "Multi" with isToClass "No" sends the ticked students. Every
                        // other case, including "Multi" with "Yes", sends an empty StudentIds
                        // array with ClassId set to classID.
                        if(NavFrom.equals("Single")){
                            JSONArray idArr = new JSONArray();
                            idArr.put(studentID);

                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("StudentIds", idArr);
                            jsonObject.put("ClassId", 0);
                            jsonObject.put("TeacherId", UserProfile.UserId);
                            jsonObject.put("GuardianId", 0);
                            // The spinner position indexes listEvent because listEv was built in
                            // the same order.
                            jsonObject.put("EventId", listEvent.get(spnrEvent.getSelectedItemPosition()).EventId);
                            jsonObject.put("SpanishMessage", txtMessageSpanish.getText().toString().trim());
                            jsonObject.put("EnglishMessage", txtMessageEnglish.getText().toString().trim());

                            // The dialog is shown only after the body is fully built, so an
                            // exception thrown by put cannot leave it open.
                            Loaders.showProgressDialog(SendMessageActivity.this, "Please wait..");

                            asynkCall.execute(jsonObject);
                        }else if(isToClass.equals("No")) { // send message to multiple students

                            JSONArray idArr = new JSONArray();
                            // Collects the ids of entries whose isSelected flag is set. If none
                            // are ticked, an empty array is still sent.
                            for(int i=0; i<MainFragmentActivity.listStudent.size(); i++){
                                if(MainFragmentActivity.listStudent.get(i).isSelected){
                                    idArr.put(MainFragmentActivity.listStudent.get(i).StudentId);
                                }
                            }
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("StudentIds", idArr);
                            jsonObject.put("ClassId", 0);
                            jsonObject.put("TeacherId", UserProfile.UserId);
                            jsonObject.put("GuardianId", 0);
                            jsonObject.put("EventId", listEvent.get(spnrEvent.getSelectedItemPosition()).EventId);
                            jsonObject.put("SpanishMessage", txtMessageSpanish.getText().toString().trim());
                            jsonObject.put("EnglishMessage", txtMessageEnglish.getText().toString().trim());

                            Loaders.showProgressDialog(SendMessageActivity.this, "Please wait..");

                            asynkCall.execute(jsonObject);

                        }else{
                            // For a class, the recipients are named by ClassId alone, so
                            // StudentIds stays empty.
                            JSONArray idArr = new JSONArray();

                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("StudentIds", idArr);
                            jsonObject.put("ClassId", classID);
                            jsonObject.put("TeacherId", UserProfile.UserId);
                            jsonObject.put("GuardianId", 0);
                            jsonObject.put("EventId", listEvent.get(spnrEvent.getSelectedItemPosition()).EventId);
                            jsonObject.put("SpanishMessage", txtMessageSpanish.getText().toString().trim());
                            jsonObject.put("EnglishMessage", txtMessageEnglish.getText().toString().trim());

                            Loaders.showProgressDialog(SendMessageActivity.this, "Please wait..");

                            asynkCall.execute(jsonObject);
                        }
                    } catch (Exception e) {
                        // Any failure while building the body stops here, and no request is sent.
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Please enter valid message", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the visibility of the two fields changes. Text already typed in the hidden
                // field is kept and is still sent.
                btnEnglish.setImageResource(R.drawable.english_select);
                btnSpanish.setImageResource(R.drawable.spanish_normal);

                isEnglish = true;

                txtMessageEnglish.setVisibility(View.VISIBLE);
                txtMessageSpanish.setVisibility(View.GONE);
            }
        });

        btnSpanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnglish.setImageResource(R.drawable.english_normal);
                btnSpanish.setImageResource(R.drawable.spanish_select);

                isEnglish = false;

                txtMessageEnglish.setVisibility(View.GONE);
                txtMessageSpanish.setVisibility(View.VISIBLE);
            }
        });

        spnrCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Rebuilt on each category change, so it holds only the types whose
                // EventCategoryId matches the chosen category.
                listType = new ArrayList<String>();

                int pos = spnrCategory.getSelectedItemPosition();

                // This works as a direct index because listCat mirrors listEventCategory.
                int catID = listEventCategory.get(pos).EventCategoryId;
                // The adapter is reattached on every pass through the loop, so after the last pass
                // the spinner holds all matching names. For example, with category 3 and types of
                // category 3, 5 and 3, it shows the first and third names.
                for (int i=0;i<listEventType.size(); i++){
                    if(listEventType.get(i).EventCategoryId == catID){
                        listType.add(listEventType.get(i).EventTypeName);
                    }
                    // Creating adapter for spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SendMessageActivity.this,
                            android.R.layout.simple_spinner_item, listType);

                    // Drop down layout style - list view with radio button
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // attaching data adapter to spinner
                    spnrEventType.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Maps the selected name back to an id using the type with that name in the selected
        // category. typeID stays 0 if no name matches.
        spnrEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                int pos = spnrEventType.getSelectedItemPosition();
                String typeName = spnrEventType.getSelectedItem().toString();
                int typeID = 0;
                for (int i=0;i<listEventType.size(); i++){
                    if(listEventType.get(i).EventTypeName.equals(typeName)
                            && listEventType.get(i).EventCategoryId == listEventCategory.get(spnrCategory.getSelectedItemPosition()).EventCategoryId){
                        typeID = listEventType.get(i).EventTypeId;
                        break;
                    }
                }

                // Switches the routing to the events branch before the GET starts. For example, a
                // typeID of 7 and a UserId of 12 build "...?EventTypeId=7&TeacherId=12".
                currentRequest = APIRequests.GetAllEvents.toInt();
                Loaders.showProgressDialog(SendMessageActivity.this, "Please wait..");
                GetInBackground service = new GetInBackground();
                String str = BASE_URL + GetAllEvents + "?EventTypeId="+typeID+"&TeacherId="+UserProfile.UserId;
                service.execute(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        spnrEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing an event replaces whatever the user typed in both fields with that
                // event's stored texts.
                int pos = spnrEvent.getSelectedItemPosition();

                txtMessageEnglish.setText(listEvent.get(pos).EnglishText);
                txtMessageSpanish.setText(listEvent.get(pos).SpanishText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Handles GET replies. Which branch runs depends on the currentRequest field, not on anything
     * in the body. A body that is not JSON only closes the dialog.
     */
    @Override
    public void onPostExecution(String response) {
        Loaders.cancelProgressDialog();
        if(isJSONString(response)) {
            JSONObject jObject = null;
            if(currentRequest == APIRequests.GetEventBasicInfo.toInt()) {
                try {
                    jObject = new JSONObject(response);
                    JSONObject res = jObject.getJSONObject("Response");

                    int code = res.getInt("Code");
                    if (code == 1) {

                        // Both arrays are read from the top-level object, beside "Response", not
                        // from inside it.
                        JSONArray catArray = jObject.getJSONArray("EventCategories");
                        JSONArray typeArray = jObject.getJSONArray("EventTypes");

                        for (int i = 0; i < catArray.length(); i++) {
                            EventCategory cat = new EventCategory(catArray.getJSONObject(i));
                            listEventCategory.add(cat);
                        }

                        for (int i = 0; i < typeArray.length(); i++) {
                            EventType evType = new EventType(typeArray.getJSONObject(i));
                            listEventType.add(evType);
                        }

                        // Views must be bound before the listeners are set on them. Because the
                        // category listener is attached right after its adapter, the spinner's
                        // first selection report reaches it and starts the category, type and
                        // event chain.
                        initControls();
                        setListeners();

                    } else {
                        // On failure, initControls and setListeners never run, so the screen stays
                        // unbound and its buttons have no handlers.
                        Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(currentRequest == APIRequests.GetAllEvents.toInt()) {
                try {
                    jObject = new JSONObject(response);
                    JSONObject res = jObject.getJSONObject("Response");

                    int code = res.getInt("Code");
                    if (code == 1) {
                        JSONArray evArray = jObject.getJSONArray("EventsList");
                        // Cleared first so the list holds only the events of the newly chosen
                        // type.
                        listEvent.clear();
                        for (int i = 0; i < evArray.length(); i++) {
                            Event event = new Event(evArray.getJSONObject(i));
                            listEvent.add(event);
                        }

                        setEvent();
                    } else {
                        // An error code also empties the list, so setEvent disables Send and an
                        // event from the previous type cannot be sent.
                        listEvent.clear();
                        setEvent();
                        Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // On a parse error, listEvent and the event spinner keep their earlier
                    // contents.
                    e.printStackTrace();
                }
            }
        }
    }
}
