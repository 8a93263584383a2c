/*
 * Shows MainFragmentActivity.listStudent as a checklist, where a tap flips a student's isSelected
 * flag. Rows are counted and drawn straight from that static list, so the flags live on its shared
 * objects and this screen never clears them. Next opens SendMessageActivity in multi-recipient
 * mode once at least one student is checked. A RESULT_OK from that screen closes this one as well.
 */
package com.brasanor.linked.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.StudentSmallInfo;

/**
 * Lets a teacher check the students of MainFragmentActivity.listStudent that a new message goes to.
 */
public class SelectRecipientActivity extends BaseActivity {

    TextView btnBack, btnNext;
    ListView lvStudents;
    /**
     * Kept as a field so that a tap can call notifyDataSetChanged on it.
     */
    RecipientAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectrecipient);
        initControls();
        setListeners();
    }

    public void initControls() {
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnNext = (TextView) findViewById(R.id.btnNext);
        lvStudents = (ListView) findViewById(R.id.lvStudents);

        adapter = new RecipientAdapter();
        lvStudents.setAdapter(adapter);
    }

    public void setListeners() {
        lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight onto the list index because the rows follow that list's
                // order.
                StudentSmallInfo student = MainFragmentActivity.listStudent.get(position);
                student.isSelected = !student.isSelected;
                // Redraws the rows so that each check image follows its flag.
                adapter.notifyDataSetChanged();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop only tests whether any student is checked; no student is put in the
                // intent.
                for (StudentSmallInfo student : MainFragmentActivity.listStudent) {
                    if (student.isSelected) {
                        // SendMessageActivity sends to the students flagged isSelected.
                        Intent intent = new Intent(SelectRecipientActivity.this, SendMessageActivity.class);
                        intent.putExtra("NavFrom", "Multi");
                        intent.putExtra("isToClass", "No");
                        // Request code 1 is the one onActivityResult matches.
                        startActivityForResult(intent, 1);
                        return;
                    }
                }
                Toast.makeText(SelectRecipientActivity.this, "Please select from list!", Toast.LENGTH_SHORT).show();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Closes this screen once the message has been sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as coming back from the message screen, leaves this list open
        // with its checks kept.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    class RecipientAdapter extends BaseAdapter {

        public int getCount() {
            return MainFragmentActivity.listStudent.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            TextView tvName;
            ImageView btnCheck;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;

            // A row is inflated only when no recycled view is offered; the ViewHolder tag spares
            // the findViewById calls when a view is reused.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.selectrecipientsingleitem, null);

                mHolder = new ViewHolder();
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                mHolder.btnCheck = (ImageView) convertView.findViewById(R.id.btnCheck);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            StudentSmallInfo student = MainFragmentActivity.listStudent.get(position);
            mHolder.tvName.setText(student.FirstName + " " + student.LastName);
            // The image is chosen from the flag on every draw, because recycled rows may carry
            // another student's image.
            mHolder.btnCheck.setImageResource(student.isSelected ? R.drawable.msg_check : R.drawable.msg_uncheck);

            return convertView;
        }
    }
}
