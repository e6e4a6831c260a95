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

		// The launching intent's extras go to the fragment before the transaction adds it under
		// the tag "editaction".
		editActionFragment = new EditActionFragment();
		editActionFragment.e(extras);
		android.support.v4.app.ab transaction = b().a(); 
		transaction.b(R.id.contentFrame, editActionFragment, "editaction");
		transaction.a("editaction");           
		transaction.c();		
	}
}
