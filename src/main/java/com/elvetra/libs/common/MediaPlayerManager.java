/*
 * Plays one audio file at a time through a single shared static MediaPlayer, with every access
 * locked on the same string literal. play first reuses the existing player by resetting it and
 * setting the new path. If that fails, it releases the player and builds a new one with a Uri data
 * source. prepareCurrent then attaches the listeners and prepares the player, and
 * PlayerStartListener starts playback.
 */
package com.elvetra.libs.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerManager
{
	private static MediaPlayer player = null;	
	
	private static int errorCount = 0;
	private static boolean prepareCurrent()
	{
		synchronized("MediaplayerManager")
		{
			if (player != null)
			{
				player.setOnPreparedListener(new PlayerStartListener());		
									
				player.setOnErrorListener(new PlayerErrorListener() );
			
				try
				{
					player.prepare();					
				}catch(Exception ex){
					errorCount++;
					if (errorCount >= 3)
					{
						return false;
					}
				}
									
				return true;
			}
			return false;
		}
	}
	
	public static boolean play(Context context, String filePath)
	{
		// A null or empty path returns false without touching the player.
		if (filePath == null || filePath.equals("")) return false;
		
		boolean ret = false;
		
		synchronized("MediaplayerManager")
		{				
			if (player != null)
			{
				try
				{
					player.reset();
					player.setDataSource(filePath);									
				} catch (Exception ex){					
					player.release();					
					player = null;
				}																	
			}
										
			// Reached with a null player on the first call or after reuse failed; if this data
			// source also fails, prepareCurrent finds null and play returns false.
			if (player == null)
			{
				player = new MediaPlayer();
				try
				{
					player.setDataSource(context, Uri.parse(filePath));					
				} catch (Exception ex){
					player.release();
					player = null;
				}
			}
						
			ret = prepareCurrent();			
		}
		
		return ret;
	}
}
