/*
 * Lists a guardian's kids from a server call and gates each kid behind a one-off in-app purchase.
 * onCreate binds to the platform's in-app billing service, and once it connects, owned purchases
 * are consumed so the same product can be bought again. onActivityCreated wires the adapter to the
 * static listKids and requests the kids, and updateUI refills that same list in place so the
 * adapter sees the change. Tapping a kid with status No, Pending or Expired offers an unlock
 * dialog that starts the buy flow, while any other status opens KidProfileActivity for the kid's
 * first class. The list view must be found in onViewCreated before onActivityCreated sets its
 * adapter.
 */
package com.brasanor.linked.app;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.brasanor.linked.ObjectClasses.Class_Kid;
import com.brasanor.linked.ObjectClasses.Kid;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.adapters.KidsAdapter;
import com.brasanor.linked.util.InAppConstants;

import helpers.HelperMethods;

import interfaces.ServerResponse;

import java.util.ArrayList;

import networklayer.HttpNetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KidsFragment extends Fragment {
	
	/**
	 * Status values compared in kidSelectionProcess; a kid with any of these three is treated as
	 * locked and gets the purchase prompt instead of the profile screen.
	 */
	public static final String TAG_IN_APP_STATUS_NO="No";
	public static final String TAG_IN_APP_STATUS_PENDING="Pending";
	public static final String TAG_IN_APP_STATUS_EXPIRED="Expired";
	
	public static final String TAG = KidsFragment.class.getSimpleName();	
	/**
	 * Static, so every instance shares it; the adapter holds this same list object, which is why
	 * updateUI clears and refills it rather than replacing it.
	 */
	public static ArrayList<Kid> listKids = new ArrayList<Kid>();
	public static int classID;
	public static String className;
	/**
	 * Set to the tapped kid's StudentId just before the buy flow starts; it stays -1 until a kid
	 * has been chosen.
	 */
	public static int inAppStudentId=-1;
	
	private AlertDialog aDialog;
	private Context localContext = null;
	private ListView lvClasses = null;
	private KidsAdapter mAdapter = null;
	private HttpNetworkHelper mHttpNetworkHelper = null;
	private Handler mHandler = null;
	
	private IInAppBillingService mService;
	
	/**
	 * mService stays null until the connection arrives and returns to null on disconnect, and
	 * every billing method checks it before use.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	   
		   mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	   
		   // Wraps the raw binder in the AIDL proxy; consumption of owned items follows right
		   // away, so it runs on every fresh connection.
		   mService = IInAppBillingService.Stub.asInterface(service);
		   
		   //Check for Consumables Purchase
		   checkForConsumablePurchase();
	   }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();
		
		// setPackage limits the bind to the store app that hosts the billing service; without it
		// the intent would be implicit.
		Intent serviceIntent =
			      new Intent("com.android.vending.billing.InAppBillingService.BIND");
			   serviceIntent.setPackage("com.android.vending");
			   getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container's context is kept for toasts and for creating the network helper, so
		// getLocalContext returns null before onCreateView has run.
		setLocalContext(container.getContext());
		return inflater.inflate(R.layout.classesfargment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before onActivityCreated, because initAdapterView dereferences lvClasses.
		lvClasses = (ListView) view.findViewById(R.id.lstClasses);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initAdapterView();
		// The helper is created after the adapter and before the fetch; callGetGuardianKidsAPI
		// does nothing while it is null.
		mHttpNetworkHelper = HttpNetworkHelper.getHttpClient(getLocalContext());
		callGetGuardianKidsAPI();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is skipped when no connection ever arrived and mService is still null.
        if (mService != null) {
        	getActivity().unbindService(mServiceConn);
        }  
    }
	
	private void checkForConsumablePurchase(){
		try {
			if(mService!=null){
			// API version 3, type "inapp" and a null continuation token ask for the first page of
			// owned one-time items; the bundle holds parallel lists of SKUs, purchase JSON and
			// signatures.
			Bundle ownedItems = mService.getPurchases(3, getActivity().getPackageName(), "inapp", null);
			if(ownedItems!=null){
			int response = ownedItems.getInt("RESPONSE_CODE");
			// A response code of 0 means success in the billing API; other codes fall through with
			// no message.
			if (response == 0) {
			   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			   ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			   ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			   String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			   
			   // The three lists are read at the same index i, so entry i of each one describes a
			   // single purchase.
			   for (int i = 0; i < purchaseDataList.size(); ++i) {
			      String purchaseData = purchaseDataList.get(i);
			      String signature = signatureList.get(i);
			      String sku = ownedSkus.get(i);
			      
			      Log.e(TAG, "signature: "+signature);
			      Log.e(TAG, "sku: "+sku);
			      
			      parsePurchaseData(purchaseData);
			   } }
			}else{
				HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
			}}else{
				HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Extracts purchaseToken from one purchase record and consumes it without refreshing the kids
	 * list (callAPI false). Empty or unparseable input shows the generic error toast, and a
	 * missing purchaseToken key throws JSONException, which is only logged.
	 */
	private void parsePurchaseData(String purchaseDataJSON){
		if(!purchaseDataJSON.isEmpty()){
			if(isJSONValid(purchaseDataJSON)){
				try {
					JSONObject purchaseDataObj = new JSONObject(purchaseDataJSON);
					String purchaseToken = purchaseDataObj.getString("purchaseToken");
					
					startConsumingPurchasedProduct(purchaseToken,false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
			}
		}else{
			HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
		}
	}
	
	/**
	 * Accepts either a JSON object or a JSON array. For example, "[1]" fails as an object, parses
	 * as an array and returns true.
	 */
	public boolean isJSONValid(String jsonString) {
	    try {
	        new JSONObject(jsonString);
	    } catch (JSONException ex) {
	        try {
	            new JSONArray(jsonString);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * consumePurchase is a blocking binder call, so it runs on a new background thread, and UI
	 * work is posted back through runOnUiThread and showToast.
	 */
	public void startConsumingPurchasedProduct(final String purchaseToken , final boolean callAPI){
        new Thread(new Runnable(){
        public void run(){
           try {
        	   if(mService!=null){
               int response = mService.consumePurchase(3, getActivity().getPackageName(), purchaseToken);
               if(response==0){
            	   // When callAPI is true, a successful consume shows a success toast and
            	   // re-fetches the kids so the unlocked status appears; when false, the consume
            	   // is silent.
            	   if(callAPI){
            		   getActivity().runOnUiThread(new Runnable(){
            			   public void run(){
            				   HelperMethods.showToast(getActivity(),"Your child unlocked successfully.");
            				   callGetGuardianKidsAPI();
            			   }});
            	   }
               }else{
            	   showToast("Something went wrong. Please try again later!");				
               }}else{
            	   showToast("Something went wrong. Please try again later!");
               }
           } catch (RemoteException e) {
			e.printStackTrace();
			showToast("Something went wrong. Please try again later!");			
           } 
        }
     }).start();
    }
	
	/**
	 * Requests the kids for the guardian id held in UserProfile.UserId and hands the reply
	 * straight to updateUI, which treats a null object as an error.
	 */
	public void callGetGuardianKidsAPI() {
		if (mHttpNetworkHelper != null) {
			int guardianId = UserProfile.UserId;

			mHttpNetworkHelper.getGuardianKids(guardianId,
					new ServerResponse() {

						@Override
						public void requestCompleted(JSONObject jsonObject) {
							updateUI(jsonObject);
						}
					});
		}
	}
	
	private void initAdapterView() {

		mAdapter = new KidsAdapter(getActivity(), listKids);
		lvClasses.setAdapter(mAdapter);

		lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes listKids directly, which matches the rows because the adapter
				// wraps this same list.
				Kid kidObj = listKids.get(position);
				kidSelectionProcess(kidObj);
			}
		});
	}
	
	private void kidSelectionProcess(final Kid kidObj){
		if(kidObj!=null){
			// Any status other than these three counts as unlocked and goes to the else branch.
			if(kidObj.InAppStatus.equals(TAG_IN_APP_STATUS_NO)||kidObj.InAppStatus.equals(TAG_IN_APP_STATUS_PENDING)||kidObj.InAppStatus.equals(TAG_IN_APP_STATUS_EXPIRED)){
		
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.kids_alert_title))
		    		.setMessage(getString(R.string.kids_alert_text))
		    		.setPositiveButton(getString(R.string.kids_alert_unlock), new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface arg0, int arg1) {
		    					aDialog.dismiss();
		    					// Stored statically before purchaseApp runs, so the value outlives
		    					// this dialog and other classes can read it.
		    					inAppStudentId=kidObj.StudentId;
		    					purchaseApp();
		    				}
				    })
				    .setNegativeButton(getString(R.string.kids_alert_not_now), new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			        		aDialog.dismiss();
				        }
				    });

				aDialog = builder.create();
				aDialog.show();
		
			}else{
				// Tapping an unlocked kid with a null or empty class list does nothing; otherwise
				// only the first class's name and teacher are passed on.
				ArrayList<Class_Kid> kidsClassList = kidObj.listClasses;
				if(kidsClassList!=null&&!kidsClassList.isEmpty()){
					Intent intent = new Intent(getActivity(), KidProfileActivity.class);

					String studentName = kidObj.FirstName+" "+kidObj.LastName;
					intent.putExtra("StudentName", studentName);
					intent.putExtra("ClassName", kidsClassList.get(0).ClassName);
					intent.putExtra("TeacherName", kidsClassList.get(0).TeacherName);
					startActivity(intent);
				}
			}
		}
	}
	
	public void purchaseApp(){
		try{
			if(mService!=null){
			 // getBuyIntent is called with the product id from InAppConstants and a developer
			 // payload string, and returns a bundle whose BUY_INTENT entry holds the pending
			 // purchase screen.
			 Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
					 InAppConstants.IN_APP_PURCHASE_KIDS , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
     		 if(buyIntentBundle!=null){
     			 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
     			 if(pendingIntent!=null){
     				 // Request code 1001 goes to the hosting activity's onActivityResult rather
     				 // than to this fragment, because the activity's startIntentSenderForResult is
     				 // used.
     				 getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
			             1001, new Intent(), 0, 0, 0);
     			 }else{
				     HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
			     }}else{
				     HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
			     }}else{
				     HelperMethods.showToast(getLocalContext(),"Something went wrong. Please try again later!");
			     }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds listKids from the KidsList array, one Kid per element, then refreshes the adapter.
	 * For example, two objects give two rows, and an empty array clears the list and shows "No
	 * result found".
	 */
	public void updateUI(JSONObject jsonObject) {

		if (jsonObject == null) {
			Toast.makeText(getLocalContext(),getString(R.string.something_went_wrong),
					Toast.LENGTH_LONG).show();
		} else {
			try {
				listKids.clear();
				JSONArray studentArray = jsonObject.getJSONArray("KidsList");
				for (int i = 0; i < studentArray.length(); i++) {
					JSONObject kidJson = studentArray.getJSONObject(i);
					listKids.add(new Kid(kidJson));
				}

				if (listKids.isEmpty()) {
					mAdapter.notifyDataSetChanged();
					Toast.makeText(getLocalContext(), "No result found",
							Toast.LENGTH_LONG).show();
				} else {
					mAdapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				// The list was cleared before parsing, so a failure partway through leaves only
				// the kids added up to that point; notifying keeps the view in step with that
				// state.
				mAdapter.notifyDataSetChanged();
				Toast.makeText(getLocalContext(),getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	public Context getLocalContext() {
		return localContext;
	}

	public void setLocalContext(Context localContext) {
		this.localContext = localContext;
	}
	
	/**
	 * Can be called from the worker thread in startConsumingPurchasedProduct because it posts the
	 * toast to the UI thread; empty messages are skipped.
	 */
	private void showToast(final String msg){
		if(!msg.isEmpty()){
		    getActivity().runOnUiThread(new Runnable(){
				public void run(){
					HelperMethods.showToast(getLocalContext(),msg);
				}
			});
		}
	}
}
