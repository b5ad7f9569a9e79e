package com.elvetra.libs.common;

import com.google.firebase.database.b_2;
import com.google.firebase.database.d_2;

/**
 * Completion callback that ignores the outcome of every log write.
 */
final class LogCompletionListener implements d_2.a_2
{

	@Override
	public void a(b_2 databaseError, d_2 ref)
	{
	}

}
