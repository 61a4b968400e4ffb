/*
 * Runs as a Runnable off the UI thread. It fetches the version XML over HTTP, parses it into an
 * UpdataInfo and reports the outcome to the handler as a single message. Any failure, whether a
 * missing body, a parse error or an absent version, lands in the catch, so exactly one message is
 * always sent.
 */
package com.rallario.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.rallario.bean.UpdataInfo;
import com.rallario.util.HttpUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's version info and tells the handler: 624 with the UpdataInfo when the
 * server's version differs from the current one, 625 when it is the same, 223 when the check
 * fails.
 */
public class CheckVersionTask implements Runnable {
	private Handler handler;
	/**
	 * Compared with equals, so any difference at all, older or newer, counts as an update.
	 */
	private String currentVersion;
	private String url;

	public CheckVersionTask(Handler handler, Context context, String currentVersion, String url) {
		this.handler = handler;
		this.currentVersion = currentVersion;
		this.url = url;
	}

	public void run() {
		// Obtained before the try so that the same message carries either outcome.
		Message msg = handler.obtainMessage();
		try {
			UpdataInfo info = getUpdataInfo(HttpUtil.getInputStream(url));
			if (info.getVersion().equals(currentVersion)) {
				msg.what = 625;
			} else {
				msg.what = 624;
				msg.obj = info;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 223;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Reads &lt;version&gt;, &lt;url&gt; and &lt;description&gt; from the version document.
	 */
	private UpdataInfo getUpdataInfo(InputStream in) throws Exception {
		if (in == null)
			throw new IOException("no version info from " + url);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		UpdataInfo info = new UpdataInfo();
		// Only start tags matter here. nextText reads the element's text and moves to its end tag,
		// and a repeated tag overwrites the earlier value.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				}
			}
		}
		in.close();
		if (info.getVersion() == null)
			throw new IOException("no version in the version info");
		return info;
	}
}
