/*
 * Lists the students of the class last chosen in ClassesFragment, reading the class name, id and
 * student list from that fragment's static fields. Tapping a student opens StudentProfileActivity
 * with that student's id. The class button opens SendMessageActivity in multi mode with ClassID.
 * This screen selects nothing and stays open after it starts either screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Student;

/**
 * The students of the class chosen in ClassesFragment: a name opens the student's profile, and
 * the class can be written to as a whole.
 */
public class SelectRecipientSingleActivity extends BaseActivity {

    TextView btnBack, btnMessageClass, txtClassName;
    ListView lvStudents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectrecipientsingle);
        initControls();
        setListeners();
    }

    public void initControls() {
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnMessageClass = (TextView) findViewById(R.id.btnMessageClass);
        txtClassName = (TextView) findViewById(R.id.txtClassName);
        lvStudents = (ListView) findViewById(R.id.lvStudents);

        // These static fields must be set before this screen opens, because the adapter reads
        // ClassesFragment.listStudent each time it counts or draws.
        txtClassName.setText(ClassesFragment.className);
        lvStudents.setAdapter(new StudentsAdapter());
    }

    public void setListeners() {
        lvStudents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectRecipientSingleActivity.this, StudentProfileActivity.class);
                // position indexes ClassesFragment.listStudent directly, since the rows follow its
                // order.
                intent.putExtra("studentID", ClassesFragment.listStudent.get(position).StudentId);
                startActivity(intent);
            }
        });

        btnMessageClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectRecipientSingleActivity.this, SendMessageActivity.class);
                intent.putExtra("NavFrom", "Multi");
                // These extras differ from the checklist screen's only in isToClass Yes and the
                // added ClassID.
                intent.putExtra("isToClass", "Yes");
                intent.putExtra("ClassID", ClassesFragment.classID);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class StudentsAdapter extends BaseAdapter {

        public int getCount() {
            return ClassesFragment.listStudent.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is no view holder here, so every draw, new or recycled, looks up tvName again
            // and sets the full name.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.selectrecipientsingleitemwihtoutcheck, null);
            }

            Student student = ClassesFragment.listStudent.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(student.FirstName + " " + student.LastName);

            return convertView;
        }
    }
}
