/*
 * Downloads a file over HTTP into rallario/update.apk and reports the byte count to a
 * ProgressDialog as it goes. The dialog's max is the content length the server sends.
 */
package com.rallario.helper;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	/**
	 * Downloads the apk at path into the rallario folder, moving the dialog's progress as the
	 * bytes come in. Throws when the download fails.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		// Any answer other than 200 stops here, before a file is created.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("download failed: " + conn.getResponseCode());
		pd.setMax(conn.getContentLength());
		File file = new File(GetPicFromURL.getAppDir(), "update.apk");
		InputStream is = conn.getInputStream();
		// Opening the file replaces any earlier update.apk.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress is cumulative, so after three full 1024-byte reads it is 3072.
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
		}
		return file;
	}
}
