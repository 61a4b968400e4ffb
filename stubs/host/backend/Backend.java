/*
 * Stand-in for the app's own backend server, which cannot be had here: a small HTTP server on this
 * machine (JDK only) that answers the URLs of res/values/strings.xml from the data file beside it
 * (data.xml), filtering and paging it for each query. It also serves the ad images (/img/, drawn
 * as one solid colour), the new version's apk (/apk/), and the push channel that the
 * com.apns.APNService stand-in listens on (/push/listen; a run hands it a message with
 * POST /push/send). POST /admin/version?v=&apk= changes the version that /check_version reports.
 * Start: java backend.Backend [port], default 8765 (the port that the URL strings name).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Backend {
	public static final int PORT = 8765;
	static final File DIR = new File("stubs/host/backend");

	private final List<Element> companies, buys, ads;
	private final Element version;
	private final Map<String, Integer> launches = new HashMap<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	private static class Listener {
		final String ch, devId;
		final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

		Listener(String ch, String devId) {
			this.ch = ch;
			this.devId = devId;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		if (!start(port))
			throw new BindException("port " + port + " is taken");
		System.out.println("backend stand-in on http://localhost:" + port);
		Thread.currentThread().join();
	}

	/**
	 * Starts the server on port; false when the port is taken (by an earlier start, say).
	 */
	public static boolean start(int port) throws Exception {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(port), 50);
		} catch (BindException e) {
			return false;
		}
		Backend backend = new Backend(new File(DIR, "data.xml"));
		server.createContext("/", exchange -> {
			try {
				backend.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return true;
	}

	Backend(File data) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data)
				.getDocumentElement();
		companies = children(root, "company");
		buys = children(root, "buy");
		ads = children(root, "ad");
		version = children(root, "version").get(0);
		buys.sort(Comparator.comparing((Element b) -> b.getAttribute("date")).reversed());
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery(),
				path.startsWith("/push") ? "UTF-8" : "GB2312");
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		switch (path) {
		case "/ad":
		case "/search_ad":
		case "/zhengli_ad":
		case "/shangqing_ad":
			StringBuilder sb = new StringBuilder("<ads>");
			for (Element a : ads)
				if (a.getAttribute("feed").equals(path.substring(1)))
					sb.append(ad(a, base));
			xml(ex, sb.append("</ads>"));
			return;
		case "/searchEnterpriselist":
			companyList(ex, q.getOrDefault("k", ""), q.getOrDefault("t", "1"), page(q));
			return;
		case "/searchEnterpriseDetail":
			sb = new StringBuilder("<detail>");
			Element c = company(q.get("k"));
			if (c != null)
				sb.append("<compdesc>").append(tag("corp_id", c.getAttribute("id")))
						.append(tag("corp_name", c.getAttribute("name")))
						.append(tag("corp_web", c.getAttribute("web")))
						.append(tag("corp_phone", c.getAttribute("phone")))
						.append(tag("corp_location", c.getAttribute("location")))
						.append(tag("corp_linker", c.getAttribute("linker")))
						.append(tag("corp_desc", children(c, "desc").get(0).getTextContent()))
						.append("</compdesc>");
			xml(ex, sb.append("</detail>"));
			return;
		case "/productList_key":
			sb = new StringBuilder("<products>");
			c = company(q.get("id"));
			List<Element> products = c == null ? new ArrayList<>() : children(c, "product");
			for (Element p : page(products, page(q), 5))
				sb.append("<product>").append(tag("pro_name", p.getAttribute("name")))
						.append(tag("pro_type", p.getAttribute("type")))
						.append(tag("pro_width", p.getAttribute("width"))).append("</product>");
			xml(ex, sb.append("</products>"));
			return;
		case "/buyinfo":
			String k = q.getOrDefault("k", "");
			sb = new StringBuilder("<buys>");
			for (Element b : page(filter(buys, e -> e.getAttribute("title").contains(k)), page(q), 5))
				sb.append("<buy>").append(tag("title", b.getAttribute("title")))
						.append(tag("buy_date", b.getAttribute("date")))
						.append(tag("deadline", b.getAttribute("deadline")))
						.append(tag("createuser", b.getAttribute("user")))
						.append(tag("buy_desc", b.getTextContent()))
						.append(tag("telephone", b.getAttribute("tel"))).append("</buy>");
			xml(ex, sb.append("</buys>"));
			return;
		case "/check_version":
			synchronized (version) {
				xml(ex, new StringBuilder("<info>")
						.append(tag("version", version.getAttribute("number")))
						.append(tag("url", base + "/apk/" + version.getAttribute("apk")))
						.append(tag("description", version.getTextContent())).append("</info>"));
			}
			return;
		case "/admin/version":
			synchronized (version) {
				version.setAttribute("number", q.get("v"));
				if (q.containsKey("apk"))
					version.setAttribute("apk", q.get("apk"));
			}
			send(ex, 200, "text/plain", q.get("v").getBytes(StandardCharsets.UTF_8));
			return;
		case "/AppCount":
			int n;
			synchronized (launches) {
				n = launches.merge(String.valueOf(q.get("k")), 1, Integer::sum);
			}
			xml(ex, new StringBuilder(tag("count", String.valueOf(n))));
			return;
		case "/push/listen":
			listen(ex, new Listener(q.get("ch"), q.get("devId")));
			return;
		case "/push/send":
			String msg = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int sent = 0;
			for (Listener l : listeners)
				if (l.ch.equals(q.get("ch")) && (!q.containsKey("devId") || l.devId.equals(q.get("devId")))) {
					l.queue.add(msg);
					sent++;
				}
			send(ex, 200, "text/plain", String.valueOf(sent).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("/img/")) {
			BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
			for (int x = 0; x < 120; x++)
				for (int y = 0; y < 60; y++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else if (path.startsWith("/apk/") && new File(DIR, path.substring(5)).isFile()) {
			send(ex, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(DIR, path.substring(5)).toPath()));
		} else {
			ex.sendResponseHeaders(404, -1);
		}
	}

	private void companyList(HttpExchange ex, String k, String kind, int page) throws IOException {
		List<Element> found = filter(companies, c -> c.getAttribute("kind").equals(kind)
				&& (c.getAttribute("name").contains(k)
						|| !filter(children(c, "product"), p -> p.getAttribute("name").contains(k)).isEmpty()));
		StringBuilder sb = new StringBuilder("<companies>");
		for (Element c : page(found, page, 10))
			sb.append("<company>").append(tag("corp_id", c.getAttribute("id")))
					.append(tag("corp_name", c.getAttribute("name")))
					.append(tag("corp_location", c.getAttribute("location")))
					.append(tag("total", String.valueOf(found.size()))).append("</company>");
		xml(ex, sb.append("</companies>"));
	}

	/**
	 * Streams each message sent to this listener's channel and device, as a line with its byte
	 * count and then the bytes, until the device goes away.
	 */
	private void listen(HttpExchange ex, Listener l) throws IOException {
		listeners.add(l);
		try {
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			out.flush();
			while (true) {
				byte[] body = l.queue.take().getBytes(StandardCharsets.UTF_8);
				out.write((body.length + "\n").getBytes(StandardCharsets.UTF_8));
				out.write(body);
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the device disconnected
		} finally {
			listeners.remove(l);
		}
	}

	private Element company(String id) {
		for (Element c : companies)
			if (c.getAttribute("id").equals(id))
				return c;
		return null;
	}

	private String ad(Element a, String base) {
		Element c = company(a.getAttribute("company"));
		return "<ad>" + tag("msg", a.getTextContent()) + tag("img_index", a.getAttribute("index"))
				+ tag("img_id", a.getAttribute("id")) + tag("img_type", a.getAttribute("type"))
				+ tag("img_path", base + "/img/ad" + a.getAttribute("id") + ".png")
				+ tag("img_url", a.getAttribute("url")) + tag("userid", a.getAttribute("company"))
				+ tag("username", c == null ? "" : c.getAttribute("name")) + "</ad>";
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : list)
			if (keep.test(t))
				out.add(t);
		return out;
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = (page - 1) * size;
		if (page < 1 || from >= list.size())
			return new ArrayList<>();
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static int page(Map<String, String> q) {
		try {
			return Integer.parseInt(q.getOrDefault("p", "1"));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static Map<String, String> query(String raw, String charset) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		return q;
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + name + ">";
	}

	private static void xml(HttpExchange ex, StringBuilder body) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
