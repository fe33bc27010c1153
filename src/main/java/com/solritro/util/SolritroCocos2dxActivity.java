/*
 * Copies a certificate bundle from the APK assets into the app's private files directory on each
 * activity creation, after the Cocos2d-x engine's own setup has run. Any earlier copy is replaced.
 * I/O failures are only logged, so startup continues even when the file is missing.
 */
package com.solritro.util;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SolritroCocos2dxActivity extends Cocos2dxActivity
{	
	protected static final String CERT_ASSET = "certs/certs.pem";
	protected static final String CERT_FILE = "certs.pem";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The return value is ignored, and any exception is swallowed so that super.onCreate
			// still runs.
			getObbDir();
		}
		catch( Exception ex ) {
		}
		super.onCreate(savedInstanceState);
		//copy https cerificate file into private directory.
		copyCerts();
	}
	
	public void copyCerts() {
		OutputStream os = null;
        InputStream is = null;
        try {
        	AssetManager assetManager = getAssets();
    		File path = this.getFilesDir();
        	File file = new File(path, CERT_FILE);
        	// Deleting first forces a fresh copy on every launch, so a changed asset replaces a
        	// stale file.
        	if( file.exists() ) {
        		file.delete();
        	}
        	if( !file.exists() ) {
        		os = new FileOutputStream(file);
        		is = assetManager.open(CERT_ASSET);
        		file.createNewFile();
        		// Streams the asset in 1 KB chunks. read returns -1 at the end of the asset, and
        		// only len bytes of each chunk are written, so a short final chunk is copied
        		// exactly.
        		byte[] buf = new byte[1024];
        		int len;
        		while ((len = is.read(buf)) != -1) {
        			os.write(buf, 0, len);
        		}
        	}
        }
        catch( IOException ex ) {
        	Log.d("cocos2d-x", "Unable to install https certs" );
        }
        finally {
        	// Runs on both success and failure. close tolerates null, which covers streams that
        	// were never opened.
        	close(is);
        	close(os);
        }
	}
	
	/**
	 * Logs close failures instead of throwing, so a failure on the first stream cannot stop the
	 * second from being closed.
	 */
	private void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException e) {
            	Log.d("cocos2d-x", "Failed to close closeable." );
            }
        }
    }
}
