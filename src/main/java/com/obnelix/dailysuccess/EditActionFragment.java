/*
 * Shows one action's text in an edit field and writes the edited text back when the save button is
 * tapped. onCreateView reads the row id from the arguments and loads the name through
 * DatabaseHelper. The save handler then updates the same row, matched by _id.
 */
package com.obnelix.dailysuccess;

import android.app.Fragment;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Edits the text of the action its arguments name (Row_ID_Intent_Key), read from and saved to
 * actions.db.
 */
public class EditActionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_action_layout, container, false);
		DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
		// With no arguments, or without the key, id falls back to -1, and both the load and the
		// update use that value.
		int id = getArguments() == null ? -1 : getArguments().getInt("Row_ID_Intent_Key", -1);
		EditText text = view.findViewById(R.id.editActionText);
		text.setText(database.getTaskName(id));
		view.findViewById(R.id.saveButton).setOnClickListener(v -> {
			ContentValues values = new ContentValues();
			values.put("action", text.getText().toString());
			// Only the action column changes. The update runs on every tap and leaves the screen
			// open.
			database.getDatabase().update("actions", values, "_id = ?", new String[] {String.valueOf(id)});
		});
		return view;
	}
}
