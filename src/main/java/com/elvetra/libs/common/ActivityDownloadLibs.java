/*
 * Downloads a file named by intent extras into a ".part" file next to the destination and either
 * unzips it into that directory or renames it into place. The outcome becomes the activity result.
 * onCreate starts DownloadTask unless there is no network. doInBackground runs downloadFile for
 * the main URL and, if that fails, for the mirror. onPostExecute turns the returned text into a
 * result: null or blank means success (code 200), anything else gives RESULT_FIRST_USER and a
 * dialog. downloadedBytes and totalLength are written on the background thread and read by
 * onProgressUpdate for the progress display.
 */
package com.elvetra.libs.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvetra.bibo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActivityDownloadLibs extends Activity{
	ProgressBar 	progressBar;
	TextView		statusText;
	DownloadTask	downloadTask;
	
	/**
	 * Filled from the intent extras "url", "url2", "des", "unzip" and "isLarge" in onCreate.
	 */
	String 	url;
	String mirrorUrl;
	String 	destPath;
	boolean unzip = false;
	boolean largeFile = false;
	public static final int DEFAULT_CODE = 0;
	
	/**
	 * This count is reset before the mirror attempt, so it covers one download.
	 */
	long 	downloadedBytes = 0;
    /**
     * Content length of the current response, -1 when the server sends none; both the progress
     * percentage and its display depend on it.
     */
    long 	totalLength;     
	
	/**
	 * Cancelling the task makes the copy loop stop at its next read, after which downloadFile
	 * deletes the partial file; downloadTask is null when no download was started.
	 */
	@Override
    public void finish(){
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		super.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_libs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        url = getIntent().getStringExtra("url");
        mirrorUrl = getIntent().getStringExtra("url2");
        destPath = getIntent().getStringExtra("des");
        unzip	= getIntent().getBooleanExtra("unzip", false);
        largeFile	= getIntent().getBooleanExtra("isLarge", false);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.txtDownloadStatus);
        // Touches outside the window do not finish the activity, so only the cancel button, the
        // no-network message or the task's end closes it.
        this.setFinishOnTouchOutside(false);

		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The same code the task sets when it is cancelled, so the caller cannot tell a
				// button press from a cancellation.
				setResult(Activity.RESULT_FIRST_USER + 1);
				finish();
			}
		});
        
        // Without a network no task is started; the message's handler callback sets
        // RESULT_FIRST_USER and finishes.
        if (!AppUtils.isNetworkAvailable(this)) { 
        	StorageUtil.showMessageWithHandler(R.string.error_no_network, this, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					setResult(Activity.RESULT_FIRST_USER);
	        		finish();
					return false;
				}
			}));
        }
        else {
			downloadTask = new DownloadTask();
        	// The thread-pool executor lets this run alongside other AsyncTasks instead of waiting
        	// in the default serial queue.
        	downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    @SuppressLint("StaticFieldLeak")
    class DownloadTask extends AsyncTask<String,Integer,String>{                
    	final ActivityDownloadLibs activity = ActivityDownloadLibs.this;
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Values up to 100 are download percentages; 110 is posted only before unzipping and
         * switches the display to the extracting text.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];
            if (progress <= 100) {
				float downloaded = (float)downloadedBytes / (1024 * 1024);
				String text = "";
	            // With an unknown length the posted percentage is negative, so it lands here; the
	            // bar then shows megabytes halved, e.g. 50 MB downloaded gives a bar value of 25.
	            if(totalLength == -1){
					progressBar.setProgress(((int)(downloaded / 2f)));
	                text = String.format(Locale.ENGLISH,"%.2f", downloaded ) + "MB";
	            }
	            else{
	                // With a known length the text shows both sizes, e.g. 3 MB of a 10 MB file
	                // gives progress 30 and "3.00MB / 10.00MB"; a non-positive length is shown as
	                // 2 MB.
	                progressBar.setProgress(progress);
	            	if (totalLength <= 0) {
						totalLength = 2*1024*1024;
					}
	            	float fileSize = totalLength / (1024f * 1024f);
	                String sizeSt = String.format(Locale.ENGLISH,"%.2f", fileSize );
	                text = String.format(Locale.ENGLISH,"%.2f", downloaded ) + "MB / " + sizeSt + "MB";
	            }
	            statusText.setText(text);
            }
            else {
            	statusText.setText(R.string.extracting);
            	progressBar.setProgress(100);
            }
        }
        
        /**
         * Canonical paths resolve ".." and symbolic links, so an entry such as "../a" falls
         * outside. Requiring the separator after the prefix keeps "/out" from matching
         * "/outside/x".
         */
        private boolean isInsideDir(File dir, File file) throws IOException {
        	String dirPath = dir.getCanonicalPath();
        	String filePath = file.getCanonicalPath();
        	return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
        }

        /**
         * Returns null or "" on success and an error text otherwise. Only the unzip path can
         * produce "", because it starts extraction with errorValue set to "" and leaves it that
         * way when every entry succeeds.
         */
        private String downloadFile(String urlDownload) {
        	if(urlDownload==null || urlDownload.equals("")){
        		return "null URL";
            }
        	if(destPath==null || destPath.equals("")){
        		return "null Des";
            }
        	
        	// The download goes to destPath plus ".part", so an interrupted or failed transfer
        	// never overwrites destPath itself.
        	File destFile = new File(destPath + ".part");
    		if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                StorageUtil.logUnexpected("ActivityDownloadLibs","Can not create folder\n" + destFile.getParentFile().getAbsolutePath(), ActivityDownloadLibs.this);
                return "Can not create folder";
            }
    		
    		URL urlObj = null; 
   		 	String errorValue = null;
   		 	InputStream inputStream =  null;
   		 	HttpURLConnection urlConnection = null;

   		 	int responseCode = -1;
   		 	try {
   		 		urlObj = new URL(urlDownload);
   		 		
   		 		urlConnection = (HttpURLConnection) urlObj.openConnection();
   		 		// The first request waits up to 12 seconds to connect and to read; the redirected
   		 		// one uses 10 seconds.
   		 		urlConnection.setConnectTimeout(12000);
   		 		urlConnection.setReadTimeout(12000); 
   		 		urlConnection.connect();
   		 		int firstResponseCode = urlConnection.getResponseCode();
   		 		// follow a single redirect
   		 		if (firstResponseCode == HttpURLConnection.HTTP_MOVED_PERM || firstResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
   		 			// Location is resolved against the original URL as sent, so a relative path
   		 			// works.
   		 			String redirectURL = urlConnection.getHeaderField("Location");
   		 			// Only 301 and 302 lead here; any other status is read from the first
   		 			// connection as is.
   		 			URL newURL = new URL(urlObj, redirectURL);
   		 			
   		 		    urlConnection.disconnect();
   		 		    urlConnection = (HttpURLConnection) newURL.openConnection();
   		 		    urlConnection.setConnectTimeout(10000);
   		 		    urlConnection.setReadTimeout(10000);
   		 		    urlConnection.connect();
   		 		} 
   		 		responseCode = urlConnection.getResponseCode();
   		 		// getInputStream throws for error statuses, so those end in the catch below with
   		 		// the response code in the log.
   		 		totalLength = urlConnection.getContentLength();
				inputStream = urlConnection.getInputStream();
			} catch (Exception e) {
				// errorValue is set and inputStream stays null, so the copy is skipped and the
				// partial file is deleted further down.
				errorValue = getString(R.string.error_downloading);
				StorageUtil.logException("ActivityDownloadLibs","DownloadFile connection responseCode = " + responseCode + "\n" + urlDownload + "\n" + e.toString(), ActivityDownloadLibs.this);
			}

   		 	// bytesRead counts only this attempt; downloadedBytes is reset by doInBackground
   		 	// before the mirror, so both start from zero for each URL.
   		 	int bytesRead = 0;
			if (inputStream != null) {
				OutputStream out = null;
				try {
					out = new FileOutputStream(destFile.getAbsolutePath());

					byte data[] = new byte[4096];
					if (largeFile) {
						data = new byte[8192];
					}
		            int count;
					while ((count = inputStream.read(data)) != -1) {
		            	// After a cancel the loop exits and isCancelled() sends the partial file
		            	// to the delete branch below.
		            	if(isCancelled()){
		            		setResult(Activity.RESULT_FIRST_USER + 1);
		            		break;
		            	} 
		            	else{
		            		downloadedBytes += count;
		            		bytesRead += count;
		            		// Long arithmetic keeps large files from overflowing, e.g. 3,145,728 ×
		            		// 100 / 10,485,760 = 30.
		            		publishProgress((int) (downloadedBytes * 100 / totalLength));
		            		out.write(data, 0, count);
		            	}
		            }
					out.flush();
		            out.close();
		            // A body under 200 bytes is treated as a failed download even when no
		            // exception occurred.
		            if (bytesRead<200) {
		            	errorValue = getString(R.string.error_downloading);
		            	StorageUtil.logException("ActivityDownloadLibs","DownloadFile read write " + bytesRead + "\n" + urlDownload + "\nZERO SIZE", ActivityDownloadLibs.this);
					}
		        } catch (Exception e) {
		        	// An exception whose text contains "space" is reported as not enough memory;
		        	// every other failure gets the generic download error.
		        	errorValue = e.toString().toLowerCase(Locale.ENGLISH).contains("space")?getString(R.string.error_not_enough_memory):getString(R.string.error_downloading);
		        	StorageUtil.logException("ActivityDownloadLibs","DownloadFile read write " + bytesRead + "\n" + urlDownload + "\n" + e.toString(), ActivityDownloadLibs.this);
		        	if (out != null) {
		        		try {
		        			out.close();
		        		} catch (IOException ignored) {
		        		}
		        	}
		        }
			}
   		 	// The stream and the connection are closed on every path, and a failure while closing
   		 	// is only logged.
   		 	if (inputStream != null) {
	   		 	try {
	   		 		inputStream.close();
		   		} catch (Exception e) {
		   			StorageUtil.logException("ActivityDownloadLibs","DownloadFile close input\n" + urlDownload + "\n" + e.toString(), ActivityDownloadLibs.this);
		   		}
   		 	}
   		 	if (urlConnection != null) {
	   		 	try {
	   		 		urlConnection.disconnect();
		   		} catch (Exception e) {
		   			StorageUtil.logException("ActivityDownloadLibs","DownloadFile disconnect connection\n" + urlDownload + "\n" + e.toString(), ActivityDownloadLibs.this);
		   		}
   		 	}
			if(errorValue!=null || isCancelled())
					 {
		        destFile.delete();		//clean after cancel
		     }
			else {		//success
				if (unzip) {
					// 110 is above 100, so onProgressUpdate shows the extracting text with a full
					// bar.
					publishProgress(110);
					String inPath = destFile.getAbsolutePath();
					// Entries are extracted into the directory that holds destPath, not into a
					// folder named after it.
					String outPath = destFile.getParentFile().getAbsolutePath();
	    			
					FileInputStream zipInput;
					try
					{
						zipInput = new FileInputStream(inPath);
					}
					catch (Exception e) {
						zipInput = null;
						errorValue = e.toString();
					}
			
			        if (zipInput != null){
			        	if(outPath == null || outPath.trim().length() == 0){
			        		errorValue = "Null DIR unzip";
			        	} 
			        	else{	            	
			        		File outDir = new File(outPath);
			        		if(outDir.exists() || outDir.mkdirs()){
			        			ZipInputStream zis;
			        			byte[] 			buffer = new byte[4096];
					            int 			count = 0;
					            String filename;
					            // Reset to "" so that any entry error overwrites it; if it is
					            // still "" after the loop, extraction succeeded.
					            errorValue = "";

				            	int entryCount = 0;
				            	int dirCount = 0;
				            	zis = new ZipInputStream(new BufferedInputStream(zipInput));
				            	while (true) {
					            	try {
						                ZipEntry entry = zis.getNextEntry();						               
						                // Reaching the end with no file entries is an error;
						                // directory entries are counted separately and do not
						                // count as files.
						                if(entry == null){
						                	zis.close();
						                	if (entryCount == 0) {
											    errorValue = "Unzip fail no entry detected dirCount = " + dirCount;
											}
						                	break;
										}
						                
						                filename = entry.getName();

						                // The rejected entry is skipped without being written, but
						                // errorValue keeps the message, so the whole unzip is
						                // reported as failed even if later entries extract.
						                if (!isInsideDir(outDir, new File(outPath, filename))) {
						                	errorValue = "Entry outside des_dir\n" + filename;
						                	continue;
						                }
		
						                // Need to create directories if not exists, or it will generate an Exception...
						                if (entry.isDirectory()) {
						                	File entryDir = new File(outPath, filename);
						                	if(!entryDir.exists()){
						                	    if(!entryDir.mkdirs()){
						                	    	StorageUtil.logUnexpected("Decompress", "Failed to create folder\n" + entryDir.getAbsolutePath(), ActivityDownloadLibs.this);
						                	    }
						                	}
						                	dirCount++;
						                	continue;
						                }
						                
						                File entryFile = new File(outPath, filename);
						                if(!entryFile.getParentFile().exists()){
						                    if(!entryFile.getParentFile().mkdirs()){
						                    	StorageUtil.logUnexpected("Decompress", "Failed to create dir\n" + entryFile.getParentFile().getAbsolutePath(), ActivityDownloadLibs.this);
						                    }
						                }
						                
						                // An existing file is deleted and recreated; if it is not
						                // writable, the code logs this and waits two seconds
						                // before trying the delete.
						                if(entryFile.exists()){
						                	if(!entryFile.canWrite()){
						                		StorageUtil.logUnexpected("Decompress", "Can not write file\n" + entryFile.getAbsolutePath(), ActivityDownloadLibs.this);
						                		AppUtils.sleep(2000);
						                	}
						                	if(!entryFile.delete()){
						                		StorageUtil.logUnexpected("Decompress", "Can not delete file\n" + entryFile.getAbsolutePath(), ActivityDownloadLibs.this);
						                	}
						                }
						                
						                if(!entryFile.exists()){
						                    if(!entryFile.createNewFile()){
						                    	StorageUtil.logUnexpected("Decompress", "Failed to create file\n" + entryFile.getAbsolutePath(), ActivityDownloadLibs.this);
						                    }
						                }
						
						                FileOutputStream entryOutput = new FileOutputStream(entryFile);             
						
						                // a failed entry is recorded, the remaining entries are still extracted
						                try {
						                	while ((count = zis.read(buffer)) != -1) {
						                    	entryOutput.write(buffer, 0, count);
						            		}
						                }
						                catch (IOException e) {
						                	errorValue = e.toString();
						                }
						
						                // The output is closed even after a read error, and the
						                // entry still counts toward entryCount.
						                entryOutput.flush();
						                entryOutput.close();
						                zis.closeEntry();
						                
						                entryCount++;
					            	} 
					            	catch (IOException e) {
					            		errorValue = e.toString();
					            		break;
					            	}
					            	catch (Exception e) {
					            		errorValue = e.toString();
					            		break;
					                }
				            	}
	            	    	}
			        		else{
			        			errorValue = "Failed to create des_dir\n" + outDir.getAbsolutePath();
			            	}
	            		}
			        	try {
	            			zipInput.close();
	            		}
			        	catch (IOException e) {
	            			errorValue = e.toString();
	            		}
						// A non-empty error is expanded with the archive path, its size and the
						// URL, then logged; it is still returned, so doInBackground falls back to
						// the mirror.
						if (errorValue != null && !errorValue.equals("")) {
		    		 		errorValue = "unzip error: " + errorValue + "\n" + inPath + "\n#" + new File(inPath).length();
		    		 		if (!urlDownload.equals("")) {
		    		 			errorValue = errorValue + "\n" + urlDownload;
			                }
		    		 		StorageUtil.logUnexpected("Decompress",errorValue, ActivityDownloadLibs.this);   		 		
			            }
			        }
			        // The downloaded archive is deleted whether extraction succeeded or not.
			        destFile.delete();
	        	}
				else {
					// Any existing file at destPath is removed first, then the part file takes its
					// name.
					File finalFile = new File(destPath);
					finalFile.delete();
					destFile.renameTo(finalFile);
				}
			}
			return errorValue;
        }

        @Override
        protected String doInBackground(String... f_url){
        	// The mirror is tried only when the main URL failed and "url2" was supplied; if both
        	// fail, the mirror's error is returned.
        	String errorDownloadFile = downloadFile(url); 
    		if (errorDownloadFile == null || errorDownloadFile.trim().equals("")) {
    			//success main link
    		}
    		else if (mirrorUrl != null) {
    			//try mirror link
    			downloadedBytes = 0;
    			errorDownloadFile = downloadFile(mirrorUrl); 
    			if (errorDownloadFile == null || errorDownloadFile.trim().equals("")) {
    				// A successful mirror download is recorded through logException.
    				StorageUtil.logException("ActivityDownloadLibs","DownloadFile connection OK\n" + mirrorUrl, ActivityDownloadLibs.this);
    			}
			}
    		return errorDownloadFile; 	
            
        }
        
        /**
         * AsyncTask does not call onPostExecute after a cancel, so this is the only place the
         * result is set in that case.
         */
        @Override
        protected void onCancelled() {
        	setResult(Activity.RESULT_FIRST_USER + 1);
        	super.onCancelled();
        }
        
		@Override
        protected void onPostExecute(String resultMsg) {
            super.onPostExecute(resultMsg);
            
            // If the activity is already finishing, for example after the cancel button, the
            // result and dialog are skipped.
            if(isFinishing())return;
            
            if (resultMsg != null && !resultMsg.trim().equals("")) {
            	// Any error sets RESULT_FIRST_USER, and the dialog shows the generic download
            	// error rather than the detailed text. The dialog cannot be cancelled, so only OK
            	// finishes the activity.
            	setResult(Activity.RESULT_FIRST_USER,getIntent());
            	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDownloadLibs.this);
        		builder.setMessage(R.string.error_downloading)
        		.setPositiveButton(getString(R.string.btnOK), new DialogInterface.OnClickListener() { 
        			public void onClick(DialogInterface dialog, int id) { 
        				dialog.dismiss(); 
        				finish();
        			} 
        		})
        		.setCancelable(false);
        		try{
        			if(!isFinishing())builder.show();
        		}catch(Exception e){}
			}
            else {
            	// Success is reported with result code 200 and the original intent.
            	setResult(200,getIntent());
            	finish();
            }
        }
    }
}
