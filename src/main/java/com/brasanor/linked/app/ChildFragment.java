package com.brasanor.linked.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Student;
import com.woozzu.android.util.StringMatcher;
import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the students of the current class, taken from the hosting MainFragmentActivity's
 * classStudents, as an alphabetical list with a letter index and a search box. The display names
 * are copied into mItems, which is also the adapter's backing list. Filtering therefore rewrites
 * mItems in place, while the adapter's localList keeps the full set. Tapping a name finds the
 * student with that full name and opens their profile screen.
 */
public class ChildFragment extends Fragment {

	ContentAdapter				adapter;

	private ArrayList<String>	mItems;

	private IndexableListView	mListView;

	TextView					btnBack;

	View						parentView;

	String						classID;

	EditText					txtSearch;

	/**
	 * Builds the sorted, searchable list of the class students
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.childfragment, container, false);

		mItems = new ArrayList<String>();

		
		// Names are built as first name, a space, then last name. The same format is used when
		// sorting students and when matching a tapped name back to a student.
		for (Student st : ((MainFragmentActivity) getActivity()).classStudents) {
			mItems.add(st.FirstName + " " + st.LastName);
		}

		Collections.sort(mItems);

		// Sorting classStudents with the same key keeps it in the same order as the sorted name
		// list.
		Collections.sort(((MainFragmentActivity) getActivity()).classStudents, new Comparator<Student>() {

			@Override
			public int compare(Student lhs, Student rhs) {
				return (lhs.FirstName + " " + lhs.LastName).compareTo(rhs.FirstName + " " + rhs.LastName);
			}
		});

		adapter = new ContentAdapter(getActivity(), R.layout.mycustomtextview, mItems);

		mListView = (IndexableListView) parentView.findViewById(R.id.listview);
		mListView.setAdapter(adapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

			}
		});

		initControls();
		setListeners();

		return parentView;
	}

	/**
	 * Initialize Userinterface controls
	 */
	public void initControls() {
		txtSearch = (EditText) parentView.findViewById(R.id.txtSearch);
	}

	/**
	 * set the textwatchers on EditTexts
	 */
	public void setListeners() {
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String text = txtSearch.getText().toString().toLowerCase(Locale.getDefault());
				adapter.filter(text);
			}
		});
	}

	/**
	 * ArrayAdapter for IndexableList which sets list items and their click events
	 */
	private class ContentAdapter extends ArrayAdapter<String> implements SectionIndexer {

		private String	mSections	= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		List<String>	localList	= new ArrayList<String>();

		/**
		 * creates ContentAdapter object
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param objects
		 */
		public ContentAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			// localList takes a copy of the names at construction, so it still holds every name
			// after filter clears mItems.
			localList.addAll(objects);
		}

		/**
		 * Text Filter for Name Search Filter
		 * 
		 * @param charText
		 */

		public void filter(String charText) {
			// An empty query restores all names. Otherwise the match is a case-insensitive
			// substring test, so "ra" keeps "Bob Ray" but drops "Ann Lee". notifyDataSetChanged
			// then redraws the list from the rewritten mItems.
			charText = charText.toLowerCase(Locale.getDefault());
			mItems.clear();
			if (charText.length() == 0) {

				mItems.addAll(localList);
			} else {
				for (String wp : localList) {
					if (wp.toLowerCase(Locale.getDefault()).contains(charText)) {

						mItems.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getPositionForSection(int section) {

			// Sections index into mSections, with 0 meaning '#'. If no name starts with the
			// requested letter, the loop falls back to earlier letters: asking for 'C' (section 3)
			// when there are no C names returns the first B name. Section 0 matches a leading
			// digit from 0 to 9, and with no match at all the result is position 0.
			for (int i = section; i >= 0; i--) {

				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {

						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {

						if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {

			return 0;
		}

		@Override
		public Object[] getSections() {

			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}
			return sections;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {

			final ViewHolder mHolder;
			LayoutInflater mInflater;

			if (view == null) {
				mHolder = new ViewHolder();

				mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = mInflater.inflate(R.layout.selectrecipientsingleitemwihtoutcheck, null);

				mHolder.tvName = (TextView) view.findViewById(R.id.tvName);

			} else {
				// A recycled row already carries its ViewHolder as its tag, so the name view is
				// not looked up again.
				mHolder = (ViewHolder) view.getTag();
			}

			mHolder.tvName.setTag(pos);
			view.setTag(mHolder);

			// A new listener is set on each bind, replacing the one left from the row's previous
			// position.
			mHolder.tvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String name = ((TextView) arg0).getText().toString();
					for (int i = 0; i < ((MainFragmentActivity) getActivity()).classStudents.size(); i++) {
						// The first student whose full name equals the row text wins, so with
						// duplicate names the earliest match in classStudents is opened.
						if ((((MainFragmentActivity) getActivity()).classStudents.get(i).FirstName + " " + ((MainFragmentActivity) getActivity()).classStudents.get(i).LastName).equals(name)) {
							Intent intent=new Intent(getActivity().getApplicationContext(), StudentProfileActivity.class);
							// The class name is stored in a static field of ClassesFragment before
							// the profile screen starts, and the student is passed by id as the
							// "studentID" extra.
							ClassesFragment.className=((MainFragmentActivity) ChildFragment.this.getActivity()).classObj.ClassName;
							intent.putExtra("studentID", ((MainFragmentActivity) getActivity()).classStudents.get(i).StudentId);
							startActivity(intent);
							break;
						}
					}
				}
			});

			mHolder.tvName.setText(getItem(pos));

			return view;
		}

		/**
		 * ViewHolder for List Items of Select Recipients
		 */
		class ViewHolder {
			TextView	tvName;
		}

	}
}
