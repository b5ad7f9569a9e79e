/*
 * Reports MediaPlayer errors as unhandled by returning false, so the platform's completion
 * handling follows.
 */
package com.elvetra.libs.common;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener
{
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;//unhandled
	}
	
}
