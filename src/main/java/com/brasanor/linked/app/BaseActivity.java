package com.brasanor.linked.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanviza.LanviZa;

/**
 * Every activity extending this starts a LanviZa session in onCreate, after the framework setup.
 */
public class BaseActivity extends FragmentActivity {

	private static final String TEST_FAIRY_TOKEN = "YOUR_LANVIZA_APP_TOKEN";

	/**
	 * Override of the onCreate method, initializes lanviza
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanviZa.begin(BaseActivity.this, TEST_FAIRY_TOKEN);
	}
}
