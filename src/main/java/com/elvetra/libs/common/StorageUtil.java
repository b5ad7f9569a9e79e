/*
 * Chooses storage folders for cached files, shows simple alert dialogs and writes diagnostic logs
 * to a Firebase Realtime Database. createCacheFile builds a path under getMaxWritableDir, which
 * picks the candidate directory with the most free space and appends the app's sdcard folder name.
 * findCacheFile searches the directories from getStorageDirs in order for a non-empty copy of a
 * file. Both directory lists drop emulated paths unless AppPrefs allows invalid file access, and a
 * failed mkdirs in createCacheFile turns that access off. logException and logUnexpected add debug
 * info and store one database entry per text line.
 */
package com.elvetra.libs.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class StorageUtil
{
	/**
	 * Creates only the folder and returns a File object for the target without creating the file.
	 * Example: folder "/audio" and file "a.mp3" give <max writable dir>/audio/a.mp3, with the
	 * leading separator stripped from the folder.
	 */
	public static File createCacheFile(Context context, String folder, String file)
	{
		File ret = getMaxWritableDir(context);
		// A null or blank folder puts the file directly in the writable dir.
		if (folder != null && !folder.trim().equals(""))
		{
			String sourceFolder = folder;
			if (folder.startsWith(File.separator))
			{
				sourceFolder = folder.substring(1);
			}
			
			ret = new File(ret, sourceFolder);						
		}
		
		if (!ret.exists())
		{					
			// On failure, turns invalid file access off in AppPrefs, so later directory lists
			// filter out emulated paths, and returns null, which callers must handle.
			if (!ret.mkdirs())
			{	
				String text = "createCacheFile: mkdirs fail, disableAccessInvalidFile is safe?\n";
				text = new StringBuilder().append(text).append(ret.getAbsolutePath()).toString();
				StorageUtil.logUnexpected("UtilStorage", text, context);				
				
				AppPrefs.disableInvalidFileAccess(context);
				
				return null;
			}				
		}
							
		ret = new File(ret, file);
		return ret;
	}
	
	/**
	 * Builds the search order: internal files dir, external cache dirs, internal cache dir,
	 * external files dirs, then each external files dir's grandparent when permitted.
	 * isMobileFirst skips both the permission check and the emulated-path filter.
	 */
	public static ArrayList<File> getStorageDirs(Context context, boolean isMobileFirst)
	{
		ArrayList<File> ret = new ArrayList<File>();
		
		File[] dirs = context.getExternalFilesDirs(null);
		
		if (context.getFilesDir() != null)
			ret.add(context.getFilesDir());
		File[] dirs2 = context.getExternalCacheDirs();
		if (dirs2 != null)
		{
			for(File dir : dirs2)
			{
				if (dir != null) ret.add(dir);
			}
		}
		if (context.getCacheDir() != null)
			ret.add(context.getCacheDir());				
		
		for(File dir : dirs)
		{
			if (dir != null) ret.add(dir);
		}
		
		// Grandparents need the permission on API 23 and later unless isMobileFirst. For ".../Android/data/pkg/files" the grandparent is
		// ".../Android/data".
		boolean isGranted = isMobileFirst || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (androidx.core.content.PermissionChecker.checkSelfPermission(context,
				"android.permission.WRITE_EXTERNAL_STORAGE") == androidx.core.content.PermissionChecker.PERMISSION_GRANTED);
		if (isGranted)
		{
			for(File dir : dirs)
			{
				if (dir != null) ret.add(dir.getParentFile().getParentFile());
			}
		}
		
		// Removes null entries and steps i back, so the element shifted into slot i is checked
		// too.
		for(int i = 0; i < ret.size(); i++)
		{
			if (ret.get(i) == null)
			{
				ret.remove(i);
				i--;
			}
		}
		
		// Drops emulated paths, but never the last remaining entry. Example: [emulated A, B]
		// becomes [B], while [emulated A, emulated B] becomes [B] because B is by then the only
		// entry.
		if (!isMobileFirst && !AppPrefs.isInvalidFileAccessEnabled(context))
		{
			for(int i = 0; i < ret.size(); i++)
			{
				final String folder = ret.get(i).getAbsolutePath();
				if (AppUtils.isEmulatedPath(folder))
				{
					if (ret.size() > 1)
					{
						ret.remove(i);
						i--;
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * Looks for <sdcard folder>/<folder>/<filename> in each storage dir in getStorageDirs order
	 * and returns the first match, or null. Example: folder "img" and filename "a.png" give the
	 * relative path "/img/a.png", joined after the sdcard folder name. A null or empty folder uses
	 * just "/a.png".
	 */
	public static File findCacheFile(Context context, String folder, String filename)
	{
		if (context == null || filename == null) return null;
				
		ArrayList<File> found = new ArrayList<File>();
		
		String relativePath = null;
		if (folder != null)
		{
			if (folder.equals(""))
				relativePath = filename.trim();
			else
				relativePath = folder.trim() + File.separator + filename.trim();
		} else {
			relativePath = filename.trim();
		}
				
		if (!relativePath.startsWith(File.separator))
		{
			relativePath = new StringBuilder().append(File.separator).append(relativePath).toString();
		}
		
		String name = getSdcardFolderName(context) + relativePath;
						
		ArrayList<File> dirs = getStorageDirs(context, false);					
				
		for(File dir : dirs)
		{						
			File file = new File(dir, name);

			// A zero-length file counts as missing.
			if (file.exists() && file.length() > 0)
			{								
				found.add(file);
			}
		}
				
		if (found.size() > 0)
			return found.get(0);
				
		return null;
	}
	
	/**
	 * Candidates are the external files dirs whose app subfolder exists or can be created and has
	 * at least 10 MiB (10485760 bytes) free, plus the internal files dir. The chosen dir gets the
	 * sdcard folder name appended and created. A mkdirs failure is logged, but the path is still
	 * returned; with no candidate, the result is null.
	 */
	public static File getMaxWritableDir(Context context)
	{
		if (context == null) return null;
		
		final String sdcardDirName = getSdcardFolderName(context);
		
		ArrayList<File> list = new ArrayList<File>();
				
		File[] dirs = context.getExternalFilesDirs(null);
		for (File dir: dirs)
		{
			if (dir == null) continue;
			File newDir = new File(dir,sdcardDirName);
			
			boolean ok = newDir.exists() || newDir.mkdirs();
			if (ok)
			{
				ok = newDir.getFreeSpace() >= 10485760L;
			}
			if (ok)
			{
				list.add(dir);
			}				
		}	
		
		// Internal storage is added whatever its free space, so it can still win when no external
		// dir qualifies.
		list.add(context.getFilesDir());
				
		if (!AppPrefs.isInvalidFileAccessEnabled(context))
		{
			for(int i = 0; i < list.size(); i++)
			{
				
				final String folder = list.get(i).getAbsolutePath();
				if (AppUtils.isEmulatedPath(folder))
				{
					if (list.size() > 1)
					{
						list.remove(i);
						i--;
					}
				}
			}
		}
		
		// The loop keeps the last dir whose free space is at least the running maximum, so among
		// equal values the later one in sorted order wins. Example: 50 MB then 200 MB raise
		// maxSpace from 0 to 50 MB to 200 MB and pick the second.
		Collections.sort(list, new FreeSpaceComparator());
		File ret = null;
		long maxSpace = 0;
		for(File dir : list)
		{			
			if (dir.getFreeSpace() >= maxSpace)
			{
				maxSpace = dir.getFreeSpace();
				ret = dir;
			}
		}
						
		if (ret != null)
		{
			ret = new File(ret, getSdcardFolderName(context));
					
			if (!ret.exists()) ret.mkdirs();
			
			if (!ret.exists())
			{
				String text = "getMaxWritable_sdcard_folder Can not make dirs\n";
				text = new StringBuilder().append(text).append(ret.getAbsolutePath()).toString();
				logUnexpected("UtilStorage", text, context);
			}			
		} else {
			// Logs and returns null when every candidate was filtered out.
			logUnexpected("UtilStorage", "getMaxWritable_sdcard_folder No writable dir\n", context);
		}

		return ret;
	}

	/**
	 * Example: "a.b#[1]$" becomes "a,b(1)*", and the result is then trimmed.
	 */
	private static String sanitizeKey(String key)
	{
		//firebase key can not contain []$. etc
		String ret = key.replace(".",",").replace("#", "").replace("$", "*");
		ret = ret.replace("[","(");
		ret = ret.replace("]",")");
		return ret.trim();
	}
	
	public static String getSdcardFolderName(Context context){return context.getString(R.string.sdcard_folder);}
	
	/**
	 * A zero resource id leaves out that title or message. Returns silently for a null context or
	 * a finishing activity, and failures of show() are swallowed.
	 */
	public static void showTitleAndMessageDialog(int titleId, int messageId, Context context)
	{
		if (context == null) return;
		
		if (context instanceof Activity)
		{
			if (((Activity) context).isFinishing()) return;
		}
						
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (titleId != 0) dialog.setTitle(titleId);		
		if (messageId != 0) dialog.setMessage(messageId);		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new DismissDialogListener());
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * Always uses the app name as title and sets the given message; same null and finishing
	 * checks.
	 */
	public static void showMessageDialog(int messageId, Context context)
	{
		if (context == null) return;
		
		if (context instanceof Activity)
		{
			if (((Activity) context).isFinishing()) return;
		}
						
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(messageId);		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new DismissDialogListener());		
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * Pressing OK sends an empty message to handler through SendEmptyMessageListener, so the
	 * caller can continue after confirmation.
	 */
	public static void showMessageWithHandler(int messageId, Context context, Handler handler)
	{
		if (context == null) return;
		
		if (context instanceof Activity)
		{
			if (((Activity) context).isFinishing()) return;
		}
						
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(messageId);		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new SendEmptyMessageListener(handler));		
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * Same as showMessageDialog, but takes the message as a string.
	 */
	public static void showTextDialog(String text, Context context)
	{
		if (context == null) return;
		
		if (context instanceof Activity)
		{
			if (((Activity) context).isFinishing()) return;
		}
						
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(text);		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new DismissDialogListener());		
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * Casts context to Activity with no null or type check, so it needs a non-null Activity.
	 */
	public static void showTextWithHandler(String text, Context context, Handler handler)
	{
		if (((Activity) context).isFinishing()) return;
				
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(text);		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new SendEmptyMessageListener(handler));		
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * A null or empty title or body is left out; like showTextWithHandler, it needs an Activity.
	 */
	public static void showTitledDialog(String title, String body, Context context)
	{
		if (((Activity) context).isFinishing()) return;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		
		if (title != null && !title.equals(""))
			dialog.setTitle(title);		
		if (body != null && !body.equals(""))
			dialog.setMessage(body);
		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new DismissDialogListener());		
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}

	/**
	 * Pressing OK dismisses the dialog and then calls clickListener with a null view through
	 * DialogClickListener; it needs an Activity context.
	 */
	public static void showOutOfMemoryDialog(Context context, View.OnClickListener clickListener)
	{
		if (((Activity) context).isFinishing()) return;
				
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.error_title);
		dialog.setMessage(R.string.error_not_enough_memory);		
		dialog.setPositiveButton(context.getResources().getString(R.string.btnOK), new DialogClickListener(clickListener));		
		
		try
		{
			dialog.show();
		} catch (Exception ex){
			
		}
	}
	
	/**
	 * Appends AppUtils debug info and writes under the "EX" branch; any exception from the write
	 * is swallowed.
	 */
	public static void logException(String activityName, String text, Context context)
	{				
		String message = new StringBuilder().append(text).append("\n").append(AppUtils.getDebugInfo("", context)).toString();
		try
		{
			logToDatabase(context, activityName, message, "EX");
		} catch (Exception ex){
		}
	}
	
	/**
	 * Stores each non-empty line at <package without dots>/<prefix>/<sanitized activity
	 * name>/<date>/<time and device id>/<line number>. Example: "boom\n\nat X" stores "boom" at
	 * .../01 and "at X" at .../02; the blank line is skipped without using up a number. Null or
	 * empty text, or a null context, writes nothing.
	 */
	private static void logToDatabase(Context context, String activityName, String text, String prefix)
	{
		if (text == null || text.equals("")) return;

		if (context == null) return;

		if (context instanceof Activity)
		{			
			// For an Activity context, the local class name becomes the first stored line.
			text = ((Activity) context).getLocalClassName() + "\n" + text;
		}
		
		// Dots are removed from the package name so it forms a single key.
		final String PACKAGE_NAME = AppUtils.getPackageName(context).replace(".","");
		com.google.firebase.database.DatabaseReference ref = com.google.firebase.database.FirebaseDatabase.getInstance().getReference(PACKAGE_NAME).child(prefix);
			
		if (activityName != null && !activityName.equals(""))
			ref = ref.child(sanitizeKey(activityName));
							
		
		String[] lines = text.split("\n");
		
		int postCount = 0;

		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
		Calendar now = Calendar.getInstance();
		String dateText = "";
		try
		{
			dateText = dateFormat.format(now.getTime());
		}catch(Exception ex){}

		SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm:ss SSS ", Locale.US);
		// Milliseconds plus the device id put separate calls in separate nodes, unless two calls
		// on one device land in the same millisecond.
		String timeNow = timeFormat.format(new Date());//msec resolution
		timeNow = timeNow + AppUtils.getDeviceId();
		timeNow = sanitizeKey(timeNow);
		
		for(String line : lines)
		{
			if (line.equals("")) continue;
			postCount++;
			
			// Line numbers are zero-padded to two digits, so 1 becomes "01", while 100 or more
			// take three digits.
			ref.child(dateText).child(timeNow).child(String.format(Locale.US, "%02d", postCount)).setValue(line, new LogCompletionListener());
		}
	}
	
	/**
	 * Same as logException, but under the "Unexpected" branch and without catching write failures.
	 */
	public static void logUnexpected(String activityName, String text, Context context)
	{
		String message = new StringBuilder().append(text).append("\n").append(AppUtils.getDebugInfo("", context)).toString();
						
		logToDatabase(context, activityName, message, "Unexpected");
	}

}
