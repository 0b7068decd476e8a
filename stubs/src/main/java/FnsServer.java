/*
 * FnsServer: a stand-in for the FNS server, no part of the product.
 *
 * The FNS server can't be had here, so this small server answers what 004_agent (CoreRunner,
 * FnsRunner) sends, written from that client code alone. Queue, journal and sessions live in
 * memory; users and pages are files in the data folder (see the README).
 *
 *   java -cp stubs/target/classes FnsServer <port> <data folder> [<keystore> <password>]
 *
 * HTTPS with the keystore, plain HTTP without one. Status replies are text/plain with the first
 * line "FnsReturnMessage: <code>, <text>": 0 done, 1 bad request, 2 no live session, 3 login
 * failed, 4 not found, 5 file exists, 6 unknown destination.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class FnsServer implements HttpHandler {

	static final String COOKIE = "FNSSESSION";
	static final Charset SJIS = Charset.forName("Shift_JIS");
	static final Charset RAW = StandardCharsets.ISO_8859_1;

	/* 受信キュー・送信ジャーナルの1件 */
	static class Item {
		int id;
		String owner;
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		String mime;
		byte[] content;
	}

	/* 要求パラメータ */
	static class Req {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		Charset charset = Charset.defaultCharset();
		byte[] file;
		String fileName;

		void add(String k, String v) {
			params.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
		String get(String k) {
			List<String> l = params.get(k);
			return l == null ? null : l.get(0);
		}
	}

	File data;
	Map<String, String[]> sessions = new HashMap<String, String[]>();	// id -> {group, user}
	List<Item> queue = new ArrayList<Item>();
	List<Item> journal = new ArrayList<Item>();
	int lastId = 0;

	FnsServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: FnsServer <port> <data folder> [<keystore> <password>]");
			System.exit(1);
		}
		start(Integer.parseInt(args[0]), new File(args[1]),
			args.length == 4 ? args[2] : null, args.length == 4 ? args[3] : null);
		System.out.println("FnsServer listening on port " + args[0]);
	}

	/**
	 * Starts the server; a null keystore gives plain HTTP.
	 */
	public static HttpServer start(int port, File data, String keystore, String pswd) throws Exception {
		HttpServer server;
		if (keystore == null) {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		} else {
			KeyStore ks = KeyStore.getInstance(new File(keystore), pswd.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pswd.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer hs = HttpsServer.create(new InetSocketAddress(port), 0);
			hs.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server = hs;
		}
		server.createContext("/", new FnsServer(data));
		server.start();
		return server;
	}

	public void handle(HttpExchange ex) {
		try {
			// /<zone>/servlet/<name>[/<path>]
			String path = ex.getRequestURI().getPath();
			String[] p = path.split("/", 5);
			if (p.length < 4 || !p[2].equals("servlet")) {
				status(ex, 1, "bad path " + path);
				return;
			}
			String zone = p[1];
			String name = p[3];
			String rest = p.length > 4 ? p[4] : "";
			Req r = request(ex);
			if (name.equals("MfLogin")) {
				login(ex, r, zone);
				return;
			}
			String[] ses = session(ex);
			if (ses == null) {
				status(ex, 2, "not logged in");
			} else if (name.equals("MfTransfer")) {
				transfer(ex, r, ses);
			} else if (name.equals("MfActQue")) {
				act(ex, r, ses, queue);
			} else if (name.equals("MfActJnl")) {
				act(ex, r, ses, journal);
			} else if (name.equals("MfUsPage") || name.equals("MfKnPage")
					|| name.equals("MfUcPage") || name.equals("MfCmPage")) {
				page(ex, new File(new File(data, name), rest));
			} else if (name.equals("MfFormPool")) {
				page(ex, new File(new File(data, name), r.get("formid") + ".html"));
			} else if (name.equals("MfMtPage")) {
				mtPage(ex, r);
			} else {
				status(ex, 1, "unknown servlet " + name);
			}
		} catch (Exception e) {
			try {
				status(ex, 1, "" + e);
			} catch (Exception e2) {
			}
		} finally {
			ex.close();
		}
	}

	//----------------------------------------------------------------
	// servlets
	//----------------------------------------------------------------
	void login(HttpExchange ex, Req r, String zone) throws Exception {
		if ("logout".equals(r.get("xope"))) {
			String[] ses = session(ex);
			if (ses == null) {
				status(ex, 2, "not logged in");
				return;
			}
			sessions.values().remove(ses);
			status(ex, 0, "logout");
			return;
		}
		String grp = r.get("grpname");
		String usr = r.get("usrname");
		for (String[] u : users()) {
			if (u[0].equals(grp) && u[1].equals(usr) && u[2].equals(r.get("pswd"))) {
				String id = UUID.randomUUID().toString();
				sessions.put(id, new String[] { grp, usr });
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/" + zone);
				status(ex, 0, "login");
				return;
			}
		}
		status(ex, 3, "login failed: " + grp + "," + usr);
	}

	void transfer(HttpExchange ex, Req r, String[] ses) throws Exception {
		String grp = r.get("mfcgrpname");
		String dist = r.get("mfdist");
		List<String> to = new ArrayList<String>();
		for (String[] u : users()) {
			if (u[0].equals(grp) && (dist.equals("_ALLOTHERSIDE") ? !u[1].equals(ses[1]) : u[1].equals(dist))) {
				to.add(u[1]);
			}
		}
		if (to.isEmpty()) {
			status(ex, 6, "unknown destination " + dist);
			return;
		}
		byte[] content;
		String mime;
		if (r.file != null) {
			content = r.file;
			mime = guess(r.fileName);
		} else {
			content = r.get("mfcntnt") == null ? new byte[0] : r.get("mfcntnt").getBytes(r.charset);
			mime = r.get("mfmime") == null ? "text/plain" : r.get("mfmime");
		}
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		for (String user : to) {
			Item it = item(user, mime, content);
			it.fields.put("grpname", grp);
			it.fields.put("fromusername", ses[1]);
			it.fields.put("filename", r.get("mffile"));
			it.fields.put("recdaytime", now);
			it.fields.put("tousername", user);
			it.fields.put("title", r.get("mftitle"));
			queue.add(it);
		}
		Item it = item(ses[1], mime, content);
		it.fields.put("grpname", grp);
		it.fields.put("tousername", dist);
		it.fields.put("filename", r.get("mffile"));
		it.fields.put("senddaytime", now);
		it.fields.put("result", "0");
		it.fields.put("fromusername", ses[1]);
		it.fields.put("title", r.get("mftitle"));
		journal.add(it);
		status(ex, 0, "transferred to " + to.size());
	}

	/* MfActQue / MfActJnl: query, data, delete */
	void act(HttpExchange ex, Req r, String[] ses, List<Item> items) throws Exception {
		if ("do".equals(r.get("delmark"))) {
			List<String> ids = r.params.get("delid");
			for (Iterator<Item> i = items.iterator(); i.hasNext();) {
				Item it = i.next();
				if (it.owner.equals(ses[1]) && ids != null && ids.contains("" + it.id)) {
					i.remove();
				}
			}
			status(ex, 0, "deleted");
		} else if ("query".equals(r.get("ope"))) {
			int after = r.get("dataid") == null ? 0 : Integer.parseInt(r.get("dataid"));
			String grp = r.get("refgrpname");
			String fn = r.get("filename");
			StringBuilder sb = new StringBuilder("dataid: null\n");
			for (Item it : items) {
				if (it.owner.equals(ses[1]) && it.id > after
						&& (grp == null || grp.equals(it.fields.get("grpname")))
						&& (fn == null || fn.equals(it.fields.get("filename")))) {
					sb.setLength(0);
					for (Map.Entry<String, String> e : it.fields.entrySet()) {
						sb.append(e.getKey() + ": " + (e.getValue() == null ? "" : e.getValue()) + "\n");
					}
					break;
				}
			}
			status(ex, 0, "query\n" + sb);
		} else if ("data".equals(r.get("ope"))) {
			for (Item it : items) {
				if (it.owner.equals(ses[1]) && ("" + it.id).equals(r.get("id"))) {
					reply(ex, 200, it.mime, it.content);
					return;
				}
			}
			status(ex, 4, "no data " + r.get("id"));
		} else {
			status(ex, 1, "unknown operation");
		}
	}

	void page(HttpExchange ex, File f) throws Exception {
		if (f.isDirectory()) {
			// a folder: redirect to its index.html
			String q = ex.getRequestURI().getRawQuery();
			String host = ex.getLocalAddress().getAddress().getHostAddress();
			ex.getResponseHeaders().set("Location", (ex instanceof HttpsExchange ? "https" : "http") + "://"
				+ host + ":" + ex.getLocalAddress().getPort() + ex.getRequestURI().getRawPath().replaceAll("/$", "")
				+ "/index.html" + (q == null ? "" : "?" + q));
			reply(ex, 302, "text/plain", new byte[0]);
		} else if (f.isFile()) {
			reply(ex, 200, guess(f.getName()), Files.readAllBytes(f.toPath()));
		} else {
			status(ex, 4, "not found " + f.getName());
		}
	}

	void mtPage(HttpExchange ex, Req r) throws Exception {
		File f = new File(new File(new File(data, "MfMtPage"), r.get("pagekind")), r.get("pathname"));
		boolean overwrite = "true".equals(r.get("overwrite"));
		if ("melt".equals(r.get("melt_when_zip")) && r.fileName.toLowerCase().endsWith(".zip")) {
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(r.file));
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				File o = new File(f, e.getName());
				if (e.isDirectory()) {
					o.mkdirs();
				} else if (!write(o, zin.readAllBytes(), overwrite)) {
					status(ex, 5, "exists " + e.getName());
					return;
				}
			}
		} else if (!write(f, r.file, overwrite)) {
			status(ex, 5, "exists " + r.get("pathname"));
			return;
		}
		status(ex, 0, "uploaded");
	}

	//----------------------------------------------------------------
	// helpers
	//----------------------------------------------------------------
	boolean write(File f, byte[] b, boolean overwrite) throws Exception {
		if (f.exists() && !overwrite) {
			return false;
		}
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
		return true;
	}

	Item item(String owner, String mime, byte[] content) {
		Item it = new Item();
		it.id = ++lastId;
		it.owner = owner;
		it.mime = mime;
		it.content = content;
		it.fields.put("dataid", "" + it.id);
		return it;
	}

	List<String[]> users() throws Exception {
		List<String[]> l = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(data, "users.txt").toPath())) {
			String[] u = line.trim().split(",");
			if (u.length == 3) {
				l.add(u);
			}
		}
		return l;
	}

	/* the live session named by one of the request's cookies */
	String[] session(HttpExchange ex) {
		List<String> hs = ex.getRequestHeaders().get("Cookie");
		if (hs != null) {
			for (String h : hs) {
				for (String c : h.split("[;,]")) {
					String[] nv = c.trim().split("=", 2);
					if (nv.length == 2 && nv[0].equals(COOKIE) && sessions.containsKey(nv[1])) {
						return sessions.get(nv[1]);
					}
				}
			}
		}
		return null;
	}

	static String guess(String name) {
		String m = name == null ? null : URLConnection.guessContentTypeFromName(name);
		return m == null ? "application/octet-stream" : m;
	}

	Req request(HttpExchange ex) throws Exception {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		if (!ex.getRequestMethod().equals("POST")) {
			return r;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.trim();
		if (type.startsWith("multipart/form-data")) {
			String bnd = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : new String(body, RAW).split(Pattern.quote(bnd))) {
				if (!part.startsWith("\r\n")) {
					continue;	// the preamble, or "--" after the last part
				}
				int he = part.indexOf("\r\n\r\n");
				String head = part.substring(2, he);
				byte[] value = part.substring(he + 4, part.length() - 2).getBytes(RAW);
				Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (fn.find()) {
					r.file = value;
					r.fileName = fn.group(1);
				} else if (n.find()) {
					r.add(n.group(1), new String(value, SJIS));
				}
			}
		} else if (type.startsWith("application/vnd.fdf")) {
			r.charset = RAW;
			Matcher m = Pattern.compile("/T\\s*\\(((?:\\\\.|[^\\\\)])*)\\)\\s*/V\\s*\\(((?:\\\\.|[^\\\\)])*)\\)")
				.matcher(new String(body, RAW));
			while (m.find()) {
				r.add(m.group(1).replaceAll("\\\\(.)", "$1"), m.group(2).replaceAll("\\\\(.)", "$1"));
			}
		} else {
			form(r, new String(body, RAW));
		}
		return r;
	}

	void form(Req r, String s) {
		if (s == null) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.length() > 0) {
				String[] a = kv.split("=", 2);
				r.add(URLDecoder.decode(a[0], r.charset), a.length > 1 ? URLDecoder.decode(a[1], r.charset) : "");
			}
		}
	}

	void status(HttpExchange ex, int code, String text) throws Exception {
		reply(ex, 200, "text/plain", ("FnsReturnMessage: " + code + ", " + text + "\n").getBytes());
	}

	void reply(HttpExchange ex, int http, String mime, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", mime);
		ex.sendResponseHeaders(http, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
