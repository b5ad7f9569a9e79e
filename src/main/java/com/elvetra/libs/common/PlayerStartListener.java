/*
 * Starts playback as soon as the player reports it is prepared.
 */
package com.elvetra.libs.common;

import android.media.MediaPlayer;

final class PlayerStartListener implements MediaPlayer.OnPreparedListener
{
	@Override
	public void onPrepared(MediaPlayer player){

		player.start();
	}	
}
