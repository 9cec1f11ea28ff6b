/*
 * Downloads one URL, given in the first Bundle, into the cache folder from DeviceUtils on a
 * background thread and reports the outcome as a LoaderResponse. The bytes go first to a temporary
 * file named after the current time. That file is renamed to the requested name only if the byte
 * count agrees with the declared length and the name resolves inside the cache folder. The static
 * isDownloading flag is shared by every instance and covers one doInBackground call.
 */
package com.dalsanex.boxtop.loaders;

import android.os.AsyncTask;
import android.os.Bundle;

import com.github.kevinsawicki.http.HttpRequest;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class FileDownloadTask extends AsyncTask<Bundle, Void, LoaderResponse>{
	
	private static final String TAG = "FileDownloadTask";

	public static final String PARAM_FILE_NAME = "PARAM_TITLE";
	public static final String PARAM_URL = "PARAM_URL";
	
	/**
	 * Static, so it is true while any instance is inside doInBackground; the instance getter below
	 * reads this same value.
	 */
	public static boolean isDownloading;
	public static final int BUFFER_SIZE = 4096;
	

	@Override
	protected LoaderResponse doInBackground(Bundle... params) {
		
		isDownloading = true;
		LoaderResponse res =  new LoaderResponse();

		final String url =  params[0].getString(PARAM_URL);
		final String fileName =  params[0].getString(PARAM_FILE_NAME);
		
        Logger.d(TAG, "Downloading file from" + url);
        // The current time in milliseconds as a decimal string, so partial data never sits under
        // the final name before the checks pass.
        final String tempName = String.valueOf(System.currentTimeMillis());

        try {  
        	
        	HttpRequest r = HttpRequest.get(url);
            if (r.ok()) {          
            
	            int contentLength = r.contentLength();             
	
	            File downloadFolder = DeviceUtils.getCacheDir();	
	            File formattedFile = new File(downloadFolder, tempName);         
	            
	            BufferedInputStream is = r.buffer();
	    		FileOutputStream os = new FileOutputStream(formattedFile);
	    	
				int current = 0;
				long total = 0;
	    	    byte data[] = new byte[BUFFER_SIZE];
				try {
					while  ((current = is.read(data)) != -1)
					{
					    total += current;
					    os.write(data, 0, current);
					}
				} finally {
					os.close();
					is.close();
				}
						                
	            File targetFile = new File(downloadFolder, fileName);
	            // A negative contentLength means no length was sent, so any size is accepted;
	            // otherwise the copied total must equal it. The folder check rejects names such as
	            // ../x that would resolve outside the cache folder.
	            if ((contentLength < 0 || contentLength == total) && isInFolder(downloadFolder, targetFile)){
	            	formattedFile = targetFile;
	            	(new File(downloadFolder, tempName)).renameTo(formattedFile);
	            	res.setHttpCode(HttpURLConnection.HTTP_OK);
	                res.setData(formattedFile);
	            }
	            else{
	            	// On this path no HTTP code and no data are set on the response.
	            	DeviceUtils.deleteFile(tempName);
	            }
            }
            else{
            	res.setHttpCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
            	Logger.d(TAG, String.format("Failed to load url %s. httpCode = %s", url, r.code()));
            }
        } catch (Exception e) { 
        	res.setHttpCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
        	Logger.d(TAG, String.format("Error downloading from %s, error = %s", url, e));
            DeviceUtils.deleteFile(tempName);
        }        

        isDownloading = false;
        return res;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the prefix test. The appended separator
	 * keeps /data/cache2/f from passing for folder /data/cache, because it does not start with
	 * /data/cache/.
	 */
	private static boolean isInFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
