package com.brasanor.linked.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.UserProfile;

import helpers.MyAlertDialog;

import interfaces.ServerResponse;

import networklayer.HttpNetworkHelper;

import org.json.JSONObject;

/**
 * Screen that lets a signed-in user replace their email address. onCreate inflates the layout,
 * looks up the views, attaches click handlers and fetches the shared network helper. The change
 * button runs getFormData, which validates both fields and calls sendDetailsToServer only when
 * every check passes. The request carries UserProfile.UserId and the new address, while the old
 * address is only compared locally.
 */
public class ChangeEmailActivity extends BaseActivity {
	EditText						etOldEmail, etNewEmail;
	Button							btnChangeEmail;
	TextView						btnBack;
	ImageView						imgArrow;
	String							mOldEmail, mNewEmail;
	HttpNetworkHelper				mHttpNetworkHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initControls, since findViewById returns null until the
		// views exist.
		setContentView(R.layout.activity_change_email);

		initControls();
		bindControlsHandler();
		initVariables();
		
	}

	/**
	 * initialize userinterface controls
	 */
	public void initControls() {
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		btnBack = (TextView) findViewById(R.id.btnBack);
		etOldEmail = (EditText) findViewById(R.id.etOldEmail);
		etNewEmail = (EditText) findViewById(R.id.etNewEmail);
		btnChangeEmail = (Button) findViewById(R.id.btnChangeEmail);
	}

	/**
	 * Register all the controls handler
	 */
	public void bindControlsHandler() {

		imgArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnChangeEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFormData();
			}
		});
	}

	/**
	 * Initialize all the global variables which are used in this Activity
	 */
	private void initVariables() {
		 mHttpNetworkHelper = HttpNetworkHelper.getHttpClient(this);
	}

	/**
	 * Get all the user entered data and Validate them
	 */
	private void getFormData() {
		mOldEmail = etOldEmail.getText().toString().trim();
		mNewEmail = etNewEmail.getText().toString().trim();
		
		if (mOldEmail.equals("") || mNewEmail.equals("")) {
			Toast.makeText(this, getString(R.string.email_enter_complete_details), Toast.LENGTH_LONG).show();
		} else if (!isValidEmail(mOldEmail) || !isValidEmail(mNewEmail)) {
			Toast.makeText(this, getString(R.string.email_enter_valid_email), Toast.LENGTH_LONG).show();
		} else if (mOldEmail.equals(mNewEmail)) {
			Toast.makeText(this, getString(R.string.email_new_password_not_same), Toast.LENGTH_LONG).show();
		} else {
			sendDetailsToServer();
		}
	}


	/**
	 * Send the changed details to server
	 */
	private void sendDetailsToServer() {		
		// Only the completion callback is handled here, and it shows a fixed confirmation message.
		mHttpNetworkHelper.changeEmail(UserProfile.UserId, mNewEmail, new ServerResponse() {
			@Override
			public void requestCompleted(JSONObject response) {
				new MyAlertDialog(ChangeEmailActivity.this, getString(R.string.app_name), "Your email has been changed.");
			}
		});

	}

	/**
	 * returns whether the specified email address is valid or not
	 */
	private boolean isValidEmail(CharSequence target) {
	    // TextUtils.isEmpty also guards against null before the matcher runs, and matches()
	    // requires the whole string to fit the pattern, not just part of it.
	    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
}
