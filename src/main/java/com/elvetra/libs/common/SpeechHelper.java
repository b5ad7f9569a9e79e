/*
 * Wraps text-to-speech. The constructor picks UK or US English from the AppPrefs sound mode, reads
 * the speech rate from preferences and creates the engine, using the package checked by
 * AppUtils.isAppInstalled when it is installed. onInit applies the language and rate on a worker
 * thread and then sets ready. speak posts each text to a handler bound to the constructing
 * thread's looper, delayed 1.5 s while not ready. shutdownTts drops the engine, after which speak
 * does nothing.
 */
package com.elvetra.libs.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.elvetra.libs.ads2.AppPrefs;

import java.util.Locale;

public class SpeechHelper implements TextToSpeech.OnInitListener
{
	private TextToSpeech tts = null;

	private Context context;
	/**
	 * Default used when the sound mode isn't 1; initTts overwrites it with whichever locale was
	 * chosen.
	 */
	private Locale locale = Locale.US;
	/**
	 * The constructor always calls initTts, which replaces this with the saved "SOUND_SPEED_DIC"
	 * value, or 1.0 without a context.
	 */
	private float speechRate = 0.9F;
	
	public SpeechHelper(Context c)
	{			
		if (AppPrefs.getSoundMode(c) == 1)
			initTts(c, Locale.UK);
		else
			initTts(c, locale);
	}
	
	private void initTts(Context c, Locale l)
	{
		SharedPreferences pref = null;
		
		if (c != null)
			pref = c.getSharedPreferences("MY_REF", Context.MODE_PRIVATE);		
		
		speechRate = pref != null ? pref.getFloat("SOUND_SPEED_DIC", 1.0F) : 1.0F;			
		
		context = c;
		locale = l;
		
		try
		{	
			if (AppUtils.isAppInstalled(c, "com.google.android.tts"))
				tts = new TextToSpeech(c, this, "com.google.android.tts");
			else
				tts = new TextToSpeech(c, this);
			
		}catch(Exception ex){
			StorageUtil.logException("TTSv2", new StringBuilder().append("init TTS\n").append(ex.toString()).toString(), c);				
		}
	}
	
	public void shutdownTts()
	{
		if (tts != null)
		{
			try
			{
				tts.shutdown();			
			}catch(Exception ex){
				StorageUtil.logException("TTSv2", new StringBuilder().append("shutdownTTS\n").append(ex.toString()).toString(), context);				
			}
		}
		
		tts = null;
	}
	
	/**
	 * Set only by onInit's worker thread, after the language and rate have been tried; read by
	 * speak and by the handler.
	 */
	private boolean ready = false;
		
	private Handler handler = new Handler(new Handler.Callback() 
	{
		
		@Override
		public boolean handleMessage(Message msg)
		{
			// A message arriving before init has finished is dropped, not retried, so text sent
			// early to a slow engine is lost.
			if (!ready) return false;
			
			String text = (String) msg.obj;
			
			if (text == null || text.equals("")) return false;
			
			try
			{
				// API 21 and later take an utterance id, here the text itself; QUEUE_FLUSH cuts
				// off anything still being spoken.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)	
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
				else 
					//noinspection deprecation
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				
			}catch(Exception ex){
				StorageUtil.logException("TTSv2", new StringBuilder().append("speak TTS\n").append(ex.toString()).toString(), context);
			}
			
			return false;
		}
	});
	
	public void speak(String text)
	{
			
		if (tts == null) return;
		
		Message msg = handler.obtainMessage(0, text);
		
		if (ready)
		{
			handler.sendMessage(msg);
		} else {
			// Gives the engine 1.5 s to initialise; the handler checks ready again when the
			// message arrives.
			handler.sendMessageDelayed(msg, 1500);
		}
				
		return;
	}
	
	
	@SuppressWarnings({"NullableProblems", "deprecation"})
	@Override
	public void onInit(int status)
	{
		if (status != TextToSpeech.SUCCESS) return;
		
		// Runs setLanguage and setSpeechRate off the calling thread; ready becomes true even if
		// either call threw.
		new Thread(new Runnable() {							
				@Override
				public void run()
				{
					// shutdownTts may have run before this thread starts.
					if (tts == null) return;
					
					try
					{
						tts.setLanguage(locale);
					}catch(Exception ex){}
					
					try
					{
						tts.setSpeechRate(speechRate);
					}catch(Exception ex){}					
					
					ready = true;
				}
		}).start();		
	}
}
