package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in, built for the tests and the start only, for two servers the app talks to and that can't be had here:
 * - the app's own server at http://backend.example/app/android/ : ewall_adapter.php (form posts, JSON answers),
 *   register.php (GCM registration ids), the map pages (plain HTML listing the thoughts with their coordinates)
 *   and the pictures (facebook/<any>.jpg, foto/<idmess>.jpg, img/post_face.jpg: generated solid-colour JPEGs);
 * - Microsoft Translator as its Java client calls it: the token service (POST
 *   https://datamarket.accesscontrol.windows.net/v2/OAuth2-13) and Translate (GET
 *   http://api.microsofttranslator.com/V2/Ajax.svc/Translate), which answers the text behind its target
 *   language, e.g. "[it] ciao".
 * It listens on 127.0.0.1:80 and, for the token, 127.0.0.1:443 with the key in the javax.net.ssl.trustStore file
 * (PKCS12, alias "translator", made by the build); stubs/hosts (-Djdk.net.hosts.file) sends those names here.
 * Its data lives in memory and starts from the seed file /backend/data.json at every start().
 */
public class Backend {

	private static final String BASE = "/app/android/";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String NONE = "[{\"messaggio\":\"0\"}]";

	private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> thoughts = new LinkedHashMap<>(); // in id order, comments too
	private final Map<String, String> votes = new LinkedHashMap<>(); // "idutente/idmess" -> "1" moved, "2" not
	private final Set<String> saves = new HashSet<>(); // "idutente/idmess"
	private final List<String> reviews = new ArrayList<>();
	private final Map<String, String> registrations = new LinkedHashMap<>(); // deviceuid -> regId
	private int last;
	private long delay; // ms every answer waits, a slow network
	private boolean down; // every answer is an error page

	/** Starts both servers once per JVM and, at every call, serves fresh seed data with the returned instance. */
	public static synchronized Backend start() {
		try {
			Backend b = new Backend();
			// Robolectric loads this class once per sandbox, so the running server is kept among the JVM's properties.
			Properties jvm = System.getProperties();
			HttpServer http = (HttpServer) jvm.get("backend.server");
			if (http == null) {
				InetAddress local = InetAddress.getLoopbackAddress();
				http = HttpServer.create(new InetSocketAddress(local, 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls()));
				https.createContext("/", b::handle);
				http.start();
				https.start();
				jvm.put("backend.server", http);
			} else {
				http.removeContext("/");
			}
			http.createContext("/", b::handle);
			return b;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in not started", e);
		}
	}

	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private Backend() throws IOException, JSONException {
		JSONObject seed;
		try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		for (Map<String, String> u : list(seed, "users")) users.put(u.get("idutente"), u);
		for (Map<String, String> t : list(seed, "thoughts")) store(t);
		for (Map<String, String> v : list(seed, "votes")) votes.put(v.get("idutente") + "/" + v.get("idmess"), v.get("voto"));
		for (Map<String, String> s : list(seed, "saves")) saves.add(s.get("idutente") + "/" + s.get("idmess"));
	}

	private static List<Map<String, String>> list(JSONObject seed, String name) throws JSONException {
		List<Map<String, String>> out = new ArrayList<>();
		JSONArray a = seed.getJSONArray(name);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Map<String, String> m = new LinkedHashMap<>();
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				m.put(key, o.getString(key));
			}
			out.add(m);
		}
		return out;
	}

	/** Keeps a thought, its author named from the user record, or "anonimo" (and no Facebook id) when anonymous. */
	private void store(Map<String, String> t) {
		Map<String, String> u = users.getOrDefault(t.get("idutente"), Map.of());
		boolean anonimo = "1".equals(t.get("anonimo"));
		t.put("username", anonimo ? "anonimo" : u.getOrDefault("username", ""));
		t.put("idfacebook", anonimo ? "0" : u.getOrDefault("idfacebook", "0"));
		thoughts.put(t.get("idmess"), t);
		last = Math.max(last, Integer.parseInt(t.get("idmess")));
	}

	// Queries for the tests

	public synchronized Map<String, String> thought(String idmess) {
		Map<String, String> t = thoughts.get(idmess);
		return t == null ? null : new LinkedHashMap<>(t);
	}

	public synchronized List<Map<String, String>> thoughts() {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> t : thoughts.values()) out.add(new LinkedHashMap<>(t));
		return out;
	}

	public synchronized String vote(String idutente, String idmess) {
		return votes.getOrDefault(idutente + "/" + idmess, "0");
	}

	public synchronized boolean saved(String idutente, String idmess) {
		return saves.contains(idutente + "/" + idmess);
	}

	public synchronized List<String> reviews() {
		return new ArrayList<>(reviews);
	}

	public synchronized Map<String, String> registrations() {
		return new LinkedHashMap<>(registrations);
	}

	/** From now on every answer waits this long, as over a slow network. */
	public synchronized void delay(long millis) {
		delay = millis;
	}

	/** From now on every answer is an error page with status 500, or again the real one. */
	public synchronized void down(boolean on) {
		down = on;
	}

	// HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Thread.sleep(delay);
			if (down) throw new IOException("server down");
			String path = ex.getRequestURI().getPath();
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			f.putAll(form(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)));
			String name = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
			if (path.equals("/v2/OAuth2-13")) {
				send(ex, 200, JSON, "{\"access_token\":\"stand-in\",\"expires_in\":\"600\"}");
			} else if (path.equals("/V2/Ajax.svc/Translate")) {
				send(ex, 200, JSON, JSONObject.quote("[" + f.get("to") + "] " + f.get("text")));
			} else if (name.equals("ewall_adapter.php")) {
				String answer = adapter(f);
				send(ex, answer == null ? 400 : 200, JSON, answer == null ? "null" : answer);
			} else if (name.equals("register.php")) {
				if (f.containsKey("unregister")) registrations.remove(f.get("deviceuid"));
				else registrations.put(f.get("deviceuid"), f.get("regId"));
				send(ex, 200, "text/plain", "OK");
			} else if (name.matches("(mappa_pensieri|mappa_mondo|pensiero_mappa|post_mappa)\\.php")) {
				send(ex, 200, "text/html; charset=utf-8", page(name, f));
			} else if (name.equals("img/post_face.jpg") || name.matches("facebook/.+\\.jpg")
					|| name.matches("foto/.+\\.jpg") && !"0".equals(thoughts.getOrDefault(name.substring(5, name.length() - 4), Map.of()).getOrDefault("immagine", "0"))) {
				send(ex, 200, "image/jpeg", picture());
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** ewall_adapter.php: the answer to one form post, null for a request it does not know. */
	private String adapter(Map<String, String> f) throws JSONException {
		String me = f.getOrDefault("idutente", "0");
		String mine = me + "/" + f.get("idpensiero");
		if (f.containsKey("login")) {
			for (Map<String, String> u : users.values())
				if (f.get("email") != null && f.get("email").equals(u.get("email")) && f.get("password").equals(u.get("password")))
					return json(List.of(map("idutente", u.get("idutente"), "username", u.get("username"))));
			return json(List.of(map("idutente", "0")));
		}
		if (f.containsKey("ricerca") || f.containsKey("bacheca") || f.containsKey("home")) {
			// Distance from the asker's position; "0" when the request gives none (home, bacheca).
			boolean at = f.containsKey("latitudine");
			double lat = at ? Double.parseDouble(f.get("latitudine")) : 0, lon = at ? Double.parseDouble(f.get("longitudine")) : 0;
			List<Map<String, String>> found = new ArrayList<>();
			for (Map<String, String> t : thoughts.values()) {
				boolean own = me.equals(t.get("idutente")) || saves.contains(me + "/" + t.get("idmess"));
				if (!"0".equals(t.get("parentid")) || f.containsKey("bacheca") && !own || f.containsKey("ricerca") && km(lat, lon, t) > 5) continue;
				found.add(t);
			}
			if (f.containsKey("ricerca")) found.sort(Comparator.comparingDouble(t -> km(lat, lon, t)));
			if (f.containsKey("home")) Collections.reverse(found); // newest first
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> t : found) out.add(row(t, me, at ? String.format(Locale.US, "%.3f", km(lat, lon, t)) : "0"));
			return out.isEmpty() && !f.containsKey("home") ? NONE : json(out);
		}
		if (f.containsKey("mipiace")) {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map.Entry<String, String> v : votes.entrySet()) {
				String[] who = v.getKey().split("/");
				Map<String, String> u = users.get(who[0]);
				if (who[1].equals(f.get("idmessaggio"))) out.add(map("idfacebook", u.get("idfacebook"), "username", u.get("username"), "voto", v.getValue()));
			}
			return json(out);
		}
		if (f.containsKey("commenti")) {
			List<Map<String, String>> out = new ArrayList<>();
			for (Map<String, String> t : thoughts.values())
				if (t.get("parentid").equals(f.get("parentid"))) out.add(row(t, me, null));
			return out.isEmpty() ? "null" : json(out);
		}
		if (f.containsKey("cancellavoto")) votes.remove(mine);
		else if (f.containsKey("voto")) votes.put(mine, "1".equals(f.get("voto")) ? "1" : "2");
		else if (f.containsKey("salva")) saves.add(mine);
		else if (f.containsKey("review")) reviews.add(f.get("review"));
		else if (f.containsKey("commento")) return json(List.of(map("idmess", add(f))));
		else return null;
		return json(List.of(map("esito", "1")));
	}

	/** A new thought, or a comment when it has a parentid, from the form's fields. */
	private String add(Map<String, String> f) {
		Map<String, String> t = new LinkedHashMap<>(f);
		t.remove("deviceuid");
		t.put("messaggio", t.remove("commento"));
		t.put("idmess", String.valueOf(last + 1));
		t.putIfAbsent("parentid", "0");
		t.put("indirizzo", f.get("latitudine") + ", " + f.get("longitudine"));
		t.put("data", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		t.put("temp", "0");
		t.put("immagine", "0");
		t.put("tipo", "0");
		store(t);
		return t.get("idmess");
	}

	/** A thought as the app reads it, seen by user me; distanza null makes it a comment's row. */
	private Map<String, String> row(Map<String, String> t, String me, String distanza) {
		String id = t.get("idmess");
		Map<String, String> r = new LinkedHashMap<>();
		for (String k : "messaggio username idutente idmess colore idfacebook indirizzo latitudine longitudine temp immagine tipo".split(" "))
			r.put(k, t.get(k));
		int plus = 0, minus = 0, comments = 0;
		for (Map.Entry<String, String> v : votes.entrySet())
			if (v.getKey().endsWith("/" + id)) {
				if (v.getValue().equals("1")) plus++;
				else minus++;
			}
		for (Map<String, String> c : thoughts.values()) if (id.equals(c.get("parentid"))) comments++;
		r.put("voto", votes.getOrDefault(me + "/" + id, "0"));
		r.put("voto+", String.valueOf(plus));
		r.put("voto-", String.valueOf(minus));
		r.put("salva", saves.contains(me + "/" + id) ? "1" : "0");
		r.put(distanza == null ? "datains" : "data", t.get("data"));
		if (distanza != null) r.put("distanza", distanza);
		r.put("commenti", distanza == null ? "commento" : String.valueOf(comments));
		return r;
	}

	/** Haversine distance in km from (lat, lon) to a thought. */
	private static double km(double lat, double lon, Map<String, String> t) {
		double la = Math.toRadians(Double.parseDouble(t.get("latitudine"))), lb = Math.toRadians(lat);
		double dLat = la - lb, dLon = Math.toRadians(Double.parseDouble(t.get("longitudine")) - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** A map page: the point asked for, then every thought with its coordinates. */
	private String page(String name, Map<String, String> f) {
		String lat = f.getOrDefault("latitudine", f.get("lat")), lon = f.getOrDefault("longitudine", f.get("long"));
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>");
		if (lat != null) h.append("<p>Posizione: ").append(html(lat)).append(", ").append(html(lon)).append("</p>");
		h.append("<ul>");
		for (Map<String, String> t : thoughts.values())
			if ("0".equals(t.get("parentid")))
				h.append("<li>").append(html(t.get("messaggio"))).append(" (").append(t.get("latitudine")).append(", ").append(t.get("longitudine")).append(")</li>");
		return h.append("</ul></body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A plain 64x64 JPEG in the app's red. */
	private static byte[] picture() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xBA2330);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	private static String json(List<Map<String, String>> rows) {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows) a.put(new JSONObject(r));
		return a.toString();
	}

	/** Decodes an application/x-www-form-urlencoded body or query, its values as UTF-8. */
	private static Map<String, String> form(String s) {
		Map<String, String> f = new LinkedHashMap<>();
		if (s != null && !s.isEmpty())
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				f.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		return f;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
