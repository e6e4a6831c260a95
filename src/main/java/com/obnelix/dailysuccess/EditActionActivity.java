/*
 * Hosts EditActionFragment in the main layout's contentFrame, handing it the launching intent's
 * extras unchanged as its arguments.
 */
package com.obnelix.dailysuccess;

import android.os.Bundle;

public class EditActionActivity extends MainActivity {
	EditActionFragment editActionFragment;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);

		Bundle extras = getIntent().getExtras();

		editActionFragment = new EditActionFragment();
		editActionFragment.setArguments(extras);
		android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.contentFrame, editActionFragment, "editaction");
		// Added to the back stack under editaction, so Back pops the fragment first before leaving
		// the activity.
		transaction.addToBackStack("editaction");
		transaction.commit();
	}
}
