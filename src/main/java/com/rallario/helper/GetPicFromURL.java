/*
 * Groups file helpers around the app's rallario folder on external storage: finding the folder,
 * fetching a bitmap through HttpUtil, and saving the ring tone into the folder.
 */
package com.rallario.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rallario.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class GetPicFromURL {

	/**
	 * The app's rallario folder on external storage, made when it is missing.
	 */
	public static File getAppDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "rallario");
		// Runs each time a path is built, so the folder exists before any file in it is opened.
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * The image at url, or null when it cannot be fetched or decoded.
	 */
	public static Bitmap getBitmap(URL url) {
		InputStream in = HttpUtil.getInputStream(url.toString());
		if (in == null)
			return null;
		try {
			// decodeStream gives null for data it cannot decode. That is the second way to get
			// null, besides a failed request.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the ring tone to rallario/phonering.mp3, the sound that GBReceiver's notifications
	 * name.
	 */
	public static void saveLocalFile(InputStream in) throws IOException {
		// Overwrites any earlier copy. This call consumes in, and both streams are closed even
		// when the copy fails.
		OutputStream out = new FileOutputStream(new File(getAppDir(), "phonering.mp3"));
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
		} finally {
			out.close();
			in.close();
		}
	}
}
