/*
 * Completion callback for StorageUtil's log writes; it ignores both success and any database
 * error, so failed writes go unreported.
 */
package com.elvetra.libs.common;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

final class LogCompletionListener implements DatabaseReference.CompletionListener
{

	@Override
	public void onComplete(DatabaseError databaseError, DatabaseReference ref)
	{
	}

}
