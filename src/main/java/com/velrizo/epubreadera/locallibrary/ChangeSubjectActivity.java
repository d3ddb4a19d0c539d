/*
 * Loads every subject from BookDatabase into a list and reads the ids of the books to change from
 * the "selectedList" extra. A tap writes the tapped subject to all those books in one call and
 * returns result code 1 with the launching intent. Names typed through the InputCallback methods
 * join only the in-memory list and adapter.
 */
package com.velrizo.epubreadera.locallibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.InputCallback;

import java.util.ArrayList;

//Subject picker: tapping a subject moves the books of the "selectedList" extra to it (result 1)
public class ChangeSubjectActivity extends Activity implements InputCallback, AdapterView.OnItemClickListener
{
	/**
	 * Kept so the same intent, with its extras, is handed back by setResult.
	 */
	Intent intent;					//the Intent sent back
	private ArrayList selectedList;	//ids of the selected books
	private ArrayList subjects;		//the subjects shown
	private SubjectListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_library_change_subject);
		intent = getIntent();
		selectedList = (ArrayList)intent.getSerializableExtra("selectedList");
		subjects = BookDatabase.getInstance().querySubjects();
		adapter = new SubjectListAdapter(this, this, subjects);
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		Button addButton = (Button)findViewById(R.id.btnAddSubject);
		addButton.setOnClickListener(new AddSubjectClickListener(this));
		Button cancelButton = (Button)findViewById(R.id.btnCancelSubject);
		cancelButton.setOnClickListener(new SubjectCancelListener(this));
	}

	//a subject was tapped: set it on the selected books and return
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes subjects directly, which holds because the adapter was built on this
		// same list and new names are inserted into it.
		BookDatabase.getInstance().updateBookSubject((String)subjects.get(position), selectedList);
		setResult(1, intent);
		finish();
	}

	//a new subject goes to the top of the list; it is saved when tapped
	public void onInputConfirmed(int inputType, String userinput)
	{
		// A name already in the list is ignored, so it never appears twice; the comparison is
		// exact and case-sensitive.
		if (!subjects.contains(userinput))
		{
			subjects.add(0, userinput);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Cancelling input leaves the list as it is.
	 */
	public void onCancelled(int inputType) {}
}
