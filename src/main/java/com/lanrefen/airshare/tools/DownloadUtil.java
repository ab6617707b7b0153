/*
 * Downloads a URL into a file with Apache HttpClient, broadcasting a DOWN_PERCENTAGE intent after
 * each chunk written. The outcome is reported as a string resource id rather than an exception.
 */
package com.lanrefen.airshare.tools;

import android.content.Context;
import android.content.Intent;

import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.base.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadUtil {
	/**
	 * Returns a string resource id: sure on success, open_message when over maxFileSize,
	 * connection_error on an error status or any exception. A maxFileSize of -1 disables the size
	 * check.
	 */
	public static int downloadFile(Context context, String address, File file, int maxFileSize){
		int sureId = R.string.sure;
		OutputStream outputStream = null;
        InputStream inputStream = null;
		// One intent is reused; its percentage extra is overwritten before each broadcast.
		Intent progressIntent = new Intent(Constants.DOWN_PERCENTAGE);
		
		NumberFormat nf = NumberFormat.getPercentInstance();
		// Up to two decimals, e.g. 0.12345 formats as "12.35%" in an English locale.
		nf.setMaximumFractionDigits(2);
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(address);
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			
			// HttpEntity reports a negative length when the size is unknown, which never exceeds
			// maxFileSize.
			long contentLength = entity.getContentLength();
            // Any status of 400 or above counts as a connection error and no file is written.
            if(response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
            	sureId = R.string.connection_error;
            } else if(maxFileSize != -1 && contentLength > maxFileSize) {
            	sureId = R.string.open_message;
            } else {
            	outputStream = new FileOutputStream(file);
                inputStream = entity.getContent();
                
                
                // Reads in chunks of up to 500 KB.
                byte[] cache = new byte[500 * 1024];
                int temp = -1;
                
                long total = 0;
    	        while((temp = inputStream.read(cache)) != -1) {
    	        	outputStream.write(cache, 0, temp);
    	        	
    	        	total += temp;
    	        	// After 256000 of 1024000 bytes the ratio is 0.25, sent as "25%".
    	        	progressIntent.putExtra("percentage", nf.format((double)total / contentLength));
    	        	context.sendBroadcast(progressIntent);
    	        }
    	        
    	        if(inputStream != null) { inputStream.close(); }
    	        if(outputStream != null) { outputStream.close(); }
            	
            	sureId = R.string.sure;
            }
            // Runs after all three status branches.
            httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				if(outputStream != null) { outputStream.close(); }
				if(inputStream != null) { inputStream.close(); }
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Any failure, including one while writing, ends as connection_error.
			sureId = R.string.connection_error;
		}
		
		return sureId;
	}
}
