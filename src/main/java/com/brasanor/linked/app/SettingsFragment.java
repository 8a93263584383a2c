/*
 * Shows the settings screen. It binds each option row and opens a separate activity for privacy
 * policy, terms, push settings or email change. Teachers do not see the change-email row. Logout
 * clears the stored location keys and saved login values from MyPrefs, commits, opens the
 * role-selection screen and finishes the hosting activity. parentView must be inflated before
 * initControls runs, because every lookup goes through it.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.MyPrefs;

public class SettingsFragment extends Fragment{

    private View parentView;

    // UI elements
    LinearLayout btnLogout;
    LinearLayout btnPrivacyPolicy, btnTerms, btnPush;
    LinearLayout llChangeEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.settingsfragment, container, false);

        initControls();
        setListeners();
        return parentView;
    }

    public void initControls(){

        btnPrivacyPolicy = (LinearLayout)parentView.findViewById(R.id.btnPrivacyPolicy);
        btnTerms = (LinearLayout)parentView.findViewById(R.id.btnTerms);
        btnPush = (LinearLayout)parentView.findViewById(R.id.btnPush);
        llChangeEmail = (LinearLayout)parentView.findViewById(R.id.llChangeEmail);

        // UserType must be non-null here, or equals throws. Only the exact value "Teacher" hides
        // the row.
        if(UserProfile.UserType.equals("Teacher")) {
            llChangeEmail.setVisibility(View.GONE);
        }
        btnLogout = (LinearLayout)parentView.findViewById(R.id.btnLogout);
    }

    public void setListeners(){

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ParentsTeachdersSelectionActivity.class);

                // Called ahead of the getEditor calls below. Removing a key that is not stored has
                // no effect.
                MyPrefs.getMyPrefs(getActivity().getApplicationContext());
                MyPrefs.getEditor().remove("MyLat");
                MyPrefs.getEditor().remove("MyLang");

                //For remove login creds
                MyPrefs.getEditor().remove("Email");
                MyPrefs.getEditor().remove("Password");
                MyPrefs.getEditor().remove("DeviceToken");
                // The removals are written before the next screen starts.
                MyPrefs.getEditor().commit();

                startActivity(intent);
                // Finishing the host activity takes it off the back stack, so Back cannot return
                // to the logged-in screens.
                getActivity().finish();
            }
        });

        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsActivity.class);
                startActivity(intent);
            }
        });

        btnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PushSettingActivity.class);
                startActivity(intent);
            }
        });

        // The row is hidden for teachers, so only other user types can reach this handler.
        llChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangeEmailActivity.class);
                startActivity(intent);
            }
        });

    }
}
