/*
 * Stand-in for the outside push library's com.apns.APNService, which cannot be had here. It keeps
 * only what GBPushService calls: START connects to the push channel of the backend stand-in
 * (stubs/host/backend/Backend.java, path /push/listen) for the given channel and device, and hands
 * every message that arrives to onRecvNty on the main thread; STOP disconnects and stops the
 * service. The server is the system property apns.server (default localhost:8765). After the
 * HTTP/1.0 response head, messages come framed as a line with the byte count, then that many
 * UTF-8 bytes. The real
 * library's noCache extra asks it not to replay cached messages; this stand-in keeps none.
 */
package com.apns;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLEncoder;

public class APNService extends Service {
	public static final String START = "com.apns.APNService.START";
	public static final String STOP = "com.apns.APNService.STOP";

	private volatile Socket connection;
	private Handler mainHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null)
			return;
		if (START.equals(intent.getAction())) {
			disconnect();
			connect(intent.getStringExtra("ch"), intent.getStringExtra("devId"));
		} else if (STOP.equals(intent.getAction())) {
			disconnect();
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		disconnect();
		super.onDestroy();
	}

	/**
	 * Called with each message that the channel sends.
	 */
	protected void onRecvNty(String str) {
	}

	private void connect(final String ch, final String devId) {
		mainHandler = new Handler(Looper.getMainLooper());
		String[] server = System.getProperty("apns.server", "localhost:8765").split(":");
		final String host = server[0];
		final int port = Integer.parseInt(server[1]);
		new Thread("apns") {
			@Override
			public void run() {
				Socket socket = null;
				try {
					socket = new Socket(host, port);
					connection = socket;
					socket.getOutputStream().write(("GET /push/listen?ch="
							+ URLEncoder.encode(String.valueOf(ch), "UTF-8") + "&devId="
							+ URLEncoder.encode(String.valueOf(devId), "UTF-8")
							+ " HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes("UTF-8"));
					DataInputStream in = new DataInputStream(socket.getInputStream());
					if (!readLine(in).contains(" 200"))
						throw new IOException("push channel refused");
					while (readLine(in).length() > 0) {
						// the response head, up to its blank line
					}
					String len;
					while ((len = readLine(in)) != null) {
						byte[] body = new byte[Integer.parseInt(len)];
						in.readFully(body);
						final String msg = new String(body, "UTF-8");
						mainHandler.post(new Runnable() {
							public void run() {
								onRecvNty(msg);
							}
						});
					}
				} catch (Exception e) {
					Log.i("com.apns.Service", "channel closed: " + e);
				} finally {
					close(socket);
				}
			}
		}.start();
	}

	/**
	 * One line without its CR LF, or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1)
				return null;
			if (b != '\r')
				line.write(b);
		}
		return line.toString("UTF-8");
	}

	private void disconnect() {
		close(connection);
		connection = null;
	}

	private static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
