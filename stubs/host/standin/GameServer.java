/*
 * Stand-in for the game's server, not the real one: a small HTTPS server on 127.0.0.1 that keeps
 * all state in memory, for the tests and the start run. It answers the client's POSTs (one
 * endpoint, dispatching on the suffix of the PageName field) with the XML the client parses,
 * and serves the catalog's placeholder images by GET.
 * Its clock is real time plus whatever advanceMinutes added.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class GameServer {
	private static final int PAGE_SIZE = 10;
	private static final int DAILY_GIFT_COINS = 50;
	private static final String MARKET_URL = "market://details?id=com.zenlenix.fishland.lite";

	public static final class User {
		public long id;
		public String name;
		public String deviceId;
		public int coins;
		public int seaCash;
		public long level;
		public int experience;
		public int currentTankId;
		public final Map<Integer, TankState> tanks = new TreeMap<Integer, TankState>();
		public final Set<Long> friends = new LinkedHashSet<Long>();
		/** Ids of the users whose invitation this user has not answered yet. */
		public final Set<Long> invitations = new LinkedHashSet<Long>();
		public final List<Gift> gifts = new ArrayList<Gift>();
		public final List<News> news = new ArrayList<News>();
		/** Server-clock time of the last login, sync or registration. */
		public long lastContact;
		long contactStamp;
		long giftDay = Long.MIN_VALUE;
	}

	public static final class TankState {
		public int id;
		public String name;
		public int capacity;
		public final Map<Integer, Fish> fish = new TreeMap<Integer, Fish>();
		public final Map<Integer, Item> items = new TreeMap<Integer, Item>();
		public final Set<Long> likes = new LinkedHashSet<Long>();
		public Help fed;
		public Help cleaned;
	}

	public static final class Fish {
		public int id;
		public int serialId;
		public String name;
		public int gender;
		public int hungerCounter;
		public int ageCounter;
		public boolean hungerStatus;
	}

	public static final class Item {
		public int id;
		public int serialId;
		public boolean inUse;
		public float x;
		public float y;
		public int type;
		public int subItemType;
		public int currentPosition;
		public int ageCounter;
	}

	/** A friend's feed or clean of a tank. */
	public static final class Help {
		public String userName;
		public long time;
		long stamp;
	}

	public static final class Gift {
		public int giftId;
		public String senderName;
		public String itemType;
		public int itemId;
	}

	public static final class News {
		public int newsId;
		public long userId;
		public int type;
		public String event;
		public String text;
		public String time;
		public long initiatorId;
		public String initiatorName;
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> byDevice = new HashMap<String, User>();
	private long nextUserId = 1001;
	private int nextGiftId = 1;
	private int nextNewsId = 1;
	/** Orders contacts and helps, so "since the last contact" does not depend on clock ticks. */
	private long stamps;
	private long clockOffset;
	/** What the server's operator sets: a message for the players at login, and whether an update is out. */
	private String message = "";
	private boolean updateAvailable;

	private HttpsServer server;
	private X509Certificate certificate;

	private GameServer() {
	}

	public static GameServer start() {
		final GameServer game = new GameServer();
		try {
			char[] password = "standin".toCharArray();
			File dir = Files.createTempDirectory("standin-server").toFile();
			File keystore = new File(dir, "server.p12");
			// Legacy PKCS12 encryption: with Bouncy Castle first among the providers (as the host
			// sets up), the default PBES2/AES entries fail to decrypt; the legacy ones work either way.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-J-Dkeystore.pkcs12.legacy", "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "server",
					"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
					"-validity", "3650", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
					"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0)
				throw new IllegalStateException("keytool failed: " + output);

			KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
			InputStream in = new FileInputStream(keystore);
			try {
				store.load(in, password);
			} finally {
				in.close();
			}
			keystore.delete();
			dir.delete();
			game.certificate = (X509Certificate) store.getCertificate("server");

			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keys.init(store, password);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(keys.getKeyManagers(), null, null);

			game.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			game.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			game.server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					game.handle(exchange);
				}
			});
			game.server.start();
		} catch (Exception e) {
			throw new IllegalStateException("the game server stand-in did not start", e);
		}
		return game;
	}

	public String url() {
		return baseUrl() + "/FishLand/Service.aspx";
	}

	public String baseUrl() {
		return "https://127.0.0.1:" + server.getAddress().getPort();
	}

	public X509Certificate certificate() {
		return certificate;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void advanceMinutes(int minutes) {
		clockOffset += minutes * 60000L;
	}

	public synchronized void setMessage(String message) {
		this.message = message;
	}

	public synchronized void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}

	/** The live record of the user with this name (any case), or null. */
	public synchronized User user(String name) {
		return byName(name);
	}

	/** The news of the user with this name, newest first (empty for an unknown name). */
	public synchronized List<News> news(String name) {
		User u = byName(name);
		List<News> list = new ArrayList<News>();
		if (u != null)
			list.addAll(u.news);
		Collections.reverse(list);
		return list;
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String contentType = "text/xml; charset=utf-8";
		int code = 200;
		try {
			if (exchange.getRequestURI().getPath().equals("/app/featured")) {
				// The featured app's page (the Tapjoy stand-in's offer links here).
				body = "<html><body><h1>Featured app</h1></body></html>".getBytes(StandardCharsets.UTF_8);
				contentType = "text/html; charset=utf-8";
			} else if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
				body = Catalog.image(exchange.getRequestURI().getPath());
				contentType = "image/png";
				if (body == null) {
					body = new byte[0];
					code = 404;
				}
			} else {
				String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				Map<String, String> p = parseForm(form);
				String page = p.containsKey("PageName") ? p.get("PageName") : "";
				String action = page.substring(page.lastIndexOf('/') + 1).toLowerCase();
				String device = exchange.getRequestHeaders().getFirst("uniqueIMSI");
				String xml;
				synchronized (this) {
					xml = dispatch(action, p, device);
				}
				body = xml.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			// An exchange left unanswered would hang the client, which sets no read timeout.
			e.printStackTrace();
			body = "<FishLand><Status>failure</Status><reason>server error</reason></FishLand>".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(key, URLDecoder.decode(value, "UTF-8"));
		}
		return p;
	}

	private String dispatch(String action, Map<String, String> p, String device) {
		if (action.equals("registeruser.aspx"))
			return register(p, device);
		else if (action.equals("syncuserdata.aspx"))
			return sync(p, device);
		else if (action.equals("login.aspx"))
			return login(p, device);
		else if (action.equals("changealias.aspx"))
			return changeAlias(p, device);
		else if (action.equals("getnews.aspx"))
			return getNews(p, device);
		else if (action.equals("getfriends.aspx"))
			return friendList(p, device, false);
		else if (action.equals("getinvitations.aspx"))
			return friendList(p, device, true);
		else if (action.equals("sendinvitation.aspx"))
			return sendInvitation(p, device);
		else if (action.equals("addfriend.aspx"))
			return answerInvitation(p, device, true);
		else if (action.equals("rejectinvitation.aspx"))
			return answerInvitation(p, device, false);
		else if (action.equals("viewfriendtank.aspx"))
			return viewFriendTank(p, device);
		else if (action.equals("helpfriend.aspx"))
			return helpFriend(p, device);
		else if (action.equals("likefriend.aspx"))
			return likeFriend(p, device);
		else if (action.equals("gettankmetadata.aspx"))
			return tankMetaData(p, device);
		else if (action.equals("getnewassetlist.aspx"))
			return Catalog.assetList(p.get("assetType"), toLong(p.get("version")), baseUrl());
		else if (action.equals("getusergift.aspx"))
			return gifts(p, device);
		else if (action.equals("acceptrejectgift.aspx"))
			return acceptRejectGift(p);
		else if (action.equals("sendgift.aspx"))
			return sendGift(p, device);
		return "<FishLand><Status>failure</Status><reason>unknown action</reason></FishLand>";
	}

	// ---------------------------------------------------------------- users and clock

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private int minutesSince(long time) {
		return (int) ((now() - time) / 60000L);
	}

	private void contact(User u) {
		u.lastContact = now();
		u.contactStamp = ++stamps;
	}

	/** The user by the userId field when the request has one, else by the device id. */
	private User caller(Map<String, String> p, String device) {
		String id = p.get("userId");
		if (id != null && !id.trim().isEmpty())
			return users.get(toLong(id));
		String d = p.get("imei_Number");
		if (d == null)
			d = p.get("imeiNumber");
		if (d == null)
			d = device;
		return d == null ? null : byDevice.get(d);
	}

	private User byName(String name) {
		if (name == null)
			return null;
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(name.trim()))
				return u;
		}
		return null;
	}

	private static boolean validName(String name) {
		if (name.isEmpty())
			return false;
		for (char c : " <>&\"".toCharArray()) {
			if (name.indexOf(c) >= 0)
				return false;
		}
		return true;
	}

	/** The user's tank with this id, bought (empty) when the user does not own it yet; null if the catalog has no such tank. */
	private static TankState ownTank(User u, int tankId) {
		TankState t = u.tanks.get(tankId);
		Catalog.Tank c = Catalog.TANKS.get(tankId);
		if (t == null && c != null) {
			t = new TankState();
			t.id = c.id;
			t.name = c.name;
			t.capacity = c.capacity;
			u.tanks.put(tankId, t);
		}
		return t;
	}

	private boolean helpedSinceContact(Help h, User owner) {
		return h != null && h.stamp > owner.contactStamp;
	}

	private void addNews(User to, User from, int type, String event, String text) {
		News n = new News();
		n.newsId = nextNewsId++;
		n.userId = to.id;
		n.type = type;
		n.event = event;
		n.text = text;
		n.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now()));
		n.initiatorId = from.id;
		n.initiatorName = from.name;
		to.news.add(n);
	}

	// ---------------------------------------------------------------- actions

	private String register(Map<String, String> p, String device) {
		// The client doubles ' for its SQL before sending the name (see Registration).
		String name = p.containsKey("name") ? p.get("name").trim().replace("''", "'") : "";
		if (!validName(name))
			return "<FishLand><Status>failure</Status><Reason>invalid_name</Reason></FishLand>";
		if (byName(name) != null)
			return "<FishLand><Status>failure</Status><Reason>duplicate_name</Reason></FishLand>";
		User u = new User();
		u.id = nextUserId++;
		u.name = name;
		u.deviceId = p.containsKey("imei_Number") ? p.get("imei_Number") : device;
		u.coins = 500;
		u.seaCash = 5;
		u.level = 1;
		u.currentTankId = 1;
		TankState home = ownTank(u, 1);
		Fish goldie = new Fish();
		goldie.id = 1;
		goldie.serialId = 1;
		goldie.name = Catalog.FISH.get(1).name;
		goldie.gender = 1;
		goldie.hungerStatus = true;
		home.fish.put(goldie.serialId, goldie);
		users.put(u.id, u);
		if (u.deviceId != null)
			byDevice.put(u.deviceId, u);
		contact(u);

		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "Status", "success");
		el(sb, "Reason", "registered");
		userInfo(sb, u, 0);
		sb.append("<UserTank>");
		tankBO(sb, u, home);
		sb.append("</UserTank><UserFish>");
		fishBO(sb, goldie);
		sb.append("</UserFish></FishLand>");
		return sb.toString();
	}

	private String sync(Map<String, String> p, String device) {
		Document data;
		try {
			data = syncData(p.get("userData"));
		} catch (Exception e) {
			return "<FishLand><status>failure</status><reason>bad userData</reason></FishLand>";
		}
		User u = caller(p, device);
		if (u == null)
			return "<FishLand><status>failure</status><reason>User not found</reason></FishLand>";
		if (data != null)
			applySync(u, data);
		contact(u);
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "status", "success");
		el(sb, "seaPoints", u.seaCash);
		return sb.append("</FishLand>").toString();
	}

	/** The sync XML of the userData field (URL-encoded once more by the client), or null when empty. */
	private static Document syncData(String userData) throws Exception {
		if (userData == null || userData.trim().isEmpty())
			return null;
		String xml = URLDecoder.decode(userData, "UTF-8");
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private void applySync(User u, Document data) {
		Element stats = child(data.getDocumentElement(), "SyncStats");
		if (stats == null)
			return;
		Element info = child(stats, "UserInfo");
		if (info != null) {
			u.coins = toInt(text(info, "Coins"));
			u.experience = toInt(text(info, "Experience"));
			u.level = toLong(text(info, "Level"));
			u.seaCash += toInt(text(info, "SeaCoins"));
		}
		for (Element e : children(child(stats, "UserFish"))) {
			TankState t = ownTank(u, toInt(text(e, "UserTankId")));
			if (t == null)
				continue;
			int serial = toInt(text(e, "SerialId"));
			if (toInt(text(e, "OperationType")) == 3) {
				t.fish.remove(serial);
				continue;
			}
			Fish f = new Fish();
			f.id = toInt(text(e, "Id"));
			f.serialId = serial;
			f.name = text(e, "Name");
			f.gender = toInt(text(e, "Gender"));
			f.hungerCounter = toInt(text(e, "HungerCounter"));
			f.ageCounter = toInt(text(e, "AgeCounter"));
			f.hungerStatus = Boolean.parseBoolean(text(e, "HungerStatus"));
			t.fish.put(serial, f);
		}
		for (Element e : children(child(stats, "UserStoreItems"))) {
			TankState t = ownTank(u, toInt(text(e, "UserTankId")));
			if (t == null)
				continue;
			int serial = toInt(text(e, "SerialId"));
			if (toInt(text(e, "OperationType")) == 3) {
				t.items.remove(serial);
				continue;
			}
			Item i = new Item();
			i.id = toInt(text(e, "Id"));
			i.serialId = serial;
			i.inUse = Boolean.parseBoolean(text(e, "InUse"));
			i.x = toFloat(text(e, "Xvalue"));
			i.y = toFloat(text(e, "Yvalue"));
			i.type = toInt(text(e, "Type"));
			i.subItemType = toInt(text(e, "SubItemType"));
			i.currentPosition = toInt(text(e, "CurrentPosition"));
			i.ageCounter = toInt(text(e, "AgeCounter"));
			t.items.put(serial, i);
		}
		Element tankBO = child(stats, "TankBO");
		if (tankBO != null) {
			TankState t = ownTank(u, toInt(text(tankBO, "Id")));
			if (t != null) {
				if (text(tankBO, "Name") != null)
					t.name = text(tankBO, "Name");
				if (text(tankBO, "Capacity") != null)
					t.capacity = toInt(text(tankBO, "Capacity"));
			}
		}
	}

	private String login(Map<String, String> p, String device) {
		User u = caller(p, device);
		if (u == null)
			return "<FishLand><Status>failure</Status><Reason>User not found</Reason><IsDataRequired>false</IsDataRequired></FishLand>";
		try {
			Document data = syncData(p.get("userData"));
			if (data != null)
				applySync(u, data);
		} catch (Exception e) {
			return "<FishLand><Status>failure</Status><Reason>bad userData</Reason><IsDataRequired>false</IsDataRequired></FishLand>";
		}
		int tankId = toInt(p.get("tankId"));
		if (tankId == 0)
			tankId = u.currentTankId;
		boolean switched = tankId != u.currentTankId;
		TankState tank = ownTank(u, tankId);
		if (tank == null)
			return "<FishLand><Status>failure</Status><Reason>No such tank</Reason><IsDataRequired>false</IsDataRequired></FishLand>";
		u.currentTankId = tankId;
		boolean full = switched || Boolean.parseBoolean(p.get("isDataRequired"));
		int offline = minutesSince(u.lastContact);

		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "Status", "success");
		el(sb, "Reason", "ok");
		el(sb, "IsDataRequired", full);
		sb.append("<AppInfo>");
		el(sb, "IsUpdateAvailable", updateAvailable);
		el(sb, "Url", MARKET_URL);
		el(sb, "AlertMessage", message);
		sb.append("</AppInfo>");
		if (full) {
			userInfo(sb, u, offline);
			sb.append("<UserTank>");
			tankBO(sb, u, tank);
			sb.append("</UserTank><UserFish>");
			for (Fish f : tank.fish.values())
				fishBO(sb, f);
			sb.append("</UserFish><UserStoreItems>");
			for (Item i : tank.items.values())
				itemBO(sb, i);
			sb.append("</UserStoreItems>");
		} else {
			long day = (now() + TimeZone.getDefault().getOffset(now())) / 86400000L;
			int gift = 0;
			if (u.giftDay != day) {
				u.giftDay = day;
				gift = DAILY_GIFT_COINS;
				u.coins += gift;
			}
			sb.append("<UserInfo>");
			el(sb, "TotalMinutes", offline);
			el(sb, "SeaCoins", u.seaCash);
			el(sb, "DailyGiftCoins", gift);
			sb.append("</UserInfo><UserTank><TankBO>");
			helpFields(sb, u, tank);
			sb.append("</TankBO></UserTank>");
		}
		contact(u);
		return sb.append("</FishLand>").toString();
	}

	private String changeAlias(Map<String, String> p, String device) {
		User u = caller(p, device);
		if (u == null)
			return "<FishLand><status>failure</status><reason>User not found</reason></FishLand>";
		String name = p.containsKey("name") ? p.get("name").trim().replace("''", "'") : "";
		if (!validName(name))
			return "<FishLand><status>failure</status><reason>invalid_name</reason></FishLand>";
		User other = byName(name);
		if (other != null && other != u)
			return "<FishLand><status>failure</status><reason>duplicate_name</reason></FishLand>";
		u.name = name;
		return "<FishLand><status>success</status><reason>alias changed</reason></FishLand>";
	}

	private String getNews(Map<String, String> p, String device) {
		User u = caller(p, device);
		if (u == null)
			return "<FishLand><newsUpdates><status>failure</status><reason>User not found</reason></newsUpdates></FishLand>";
		StringBuilder sb = new StringBuilder("<FishLand><newsUpdates>");
		el(sb, "status", "success");
		el(sb, "reason", "");
		sb.append("<newsList>");
		for (int i = u.news.size() - 1; i >= 0; i--) {
			News n = u.news.get(i);
			sb.append("<news>");
			el(sb, "newsId", n.newsId);
			el(sb, "userId", n.userId);
			el(sb, "event", n.event);
			el(sb, "newsText", n.text);
			el(sb, "time", n.time);
			el(sb, "initiatorId", n.initiatorId);
			el(sb, "initiatorName", n.initiatorName);
			el(sb, "type", n.type);
			sb.append("</news>");
		}
		return sb.append("</newsList></newsUpdates></FishLand>").toString();
	}

	private String friendList(Map<String, String> p, String device, boolean invitations) {
		User u = caller(p, device);
		if (u == null)
			return "<FishLand><Status>failure</Status><reason>User not found</reason></FishLand>";
		List<Long> ids = new ArrayList<Long>(invitations ? u.invitations : u.friends);
		int from = Math.max(0, toInt(p.get("pageNumber"))) * PAGE_SIZE;
		int to = Math.min(ids.size(), from + PAGE_SIZE);
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "Status", "success");
		el(sb, "IsMore", ids.size() > from + PAGE_SIZE ? "yes" : "no");
		for (int i = from; i < to; i++) {
			User f = users.get(ids.get(i));
			sb.append(invitations ? "<Invitation" : "<Friend");
			attr(sb, "Name", f.name);
			attr(sb, "Level", f.level);
			attr(sb, "UserId", f.id);
			sb.append("/>");
		}
		return sb.append("</FishLand>").toString();
	}

	private String sendInvitation(Map<String, String> p, String device) {
		User u = caller(p, device);
		String name = p.containsKey("name") ? p.get("name").trim() : "";
		User f = byName(name);
		String status = "failure";
		String reason;
		if (u == null)
			reason = "Your player was not found.";
		else if (f == null)
			reason = "No player named " + name + ".";
		else if (f == u)
			reason = "You cannot invite yourself.";
		else if (u.friends.contains(f.id))
			reason = f.name + " is already your friend.";
		else if (f.invitations.contains(u.id))
			reason = "You have already invited " + f.name + ".";
		else {
			f.invitations.add(u.id);
			status = "success";
			reason = "Invitation sent to " + f.name + ".";
		}
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "status", status);
		el(sb, "reason", reason);
		return sb.append("</FishLand>").toString();
	}

	/** addFriend.aspx (accept) and rejectInvitation.aspx: friendId is the inviter. */
	private String answerInvitation(Map<String, String> p, String device, boolean accept) {
		User u = caller(p, device);
		User inviter = users.get(toLong(p.get("friendId")));
		String reason;
		if (u == null)
			reason = "User not found";
		else if (inviter == null)
			reason = "Friend not found";
		else if (accept && u.friends.contains(inviter.id)) {
			u.invitations.remove(inviter.id);
			reason = "Already Friend";
		} else if (!u.invitations.remove(inviter.id))
			reason = "No invitation";
		else {
			if (accept) {
				inviter.invitations.remove(u.id);
				u.friends.add(inviter.id);
				inviter.friends.add(u.id);
				addNews(inviter, u, 5, "friend", u.name + " accepted your invitation");
			}
			return "<FishLand><status>success</status><reason>ok</reason></FishLand>";
		}
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "status", "failure");
		el(sb, "reason", reason);
		return sb.append("</FishLand>").toString();
	}

	private String viewFriendTank(Map<String, String> p, String device) {
		User viewer = caller(p, device);
		User owner = byName(p.get("friendName"));
		TankState tank = owner == null ? null : owner.tanks.get(toInt(p.get("tankId")));
		if (owner == null || tank == null) {
			StringBuilder sb = new StringBuilder("<FishLand>");
			el(sb, "Status", "failure");
			el(sb, "Reason", owner == null ? "No player named " + p.get("friendName") + "." : "No such tank");
			return sb.append("</FishLand>").toString();
		}
		int luck = 0;
		for (Item i : tank.items.values()) {
			Catalog.Entry c = Catalog.ITEMS.get(i.id);
			if (i.inUse && c != null)
				luck += c.luck;
		}
		boolean fed = helpedSinceContact(tank.fed, owner);
		boolean cleaned = helpedSinceContact(tank.cleaned, owner);
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "Status", "success");
		el(sb, "Reason", "ok");
		sb.append("<UserInfo>");
		el(sb, "UserId", owner.id);
		el(sb, "Name", owner.name);
		el(sb, "Level", owner.level);
		el(sb, "Experience", owner.experience);
		el(sb, "TotalMinutes", minutesSince(owner.lastContact));
		sb.append("</UserInfo><UserTank><TankBO>");
		el(sb, "Capacity", tank.capacity);
		el(sb, "Luck", luck);
		el(sb, "IsFeed", fed);
		el(sb, "IsClean", cleaned);
		el(sb, "LastFedTime", fed ? minutesSince(tank.fed.time) : 0);
		el(sb, "LastCleanedTime", cleaned ? minutesSince(tank.cleaned.time) : 0);
		el(sb, "LikeCount", tank.likes.size());
		el(sb, "UserLikeStatus", viewer != null && tank.likes.contains(viewer.id) ? "Like" : "UnLike");
		sb.append("</TankBO></UserTank><UserFish>");
		for (Fish f : tank.fish.values())
			fishBO(sb, f);
		sb.append("</UserFish><UserStoreItems>");
		for (Item i : tank.items.values())
			itemBO(sb, i);
		return sb.append("</UserStoreItems></FishLand>").toString();
	}

	/** The helper: the caller, else the user named by userName. */
	private User helper(Map<String, String> p, String device) {
		User u = caller(p, device);
		return u != null ? u : byName(p.get("userName"));
	}

	private String helpFriend(Map<String, String> p, String device) {
		User u = helper(p, device);
		User owner = byName(p.get("friendName"));
		TankState tank = owner == null ? null : owner.tanks.get(toInt(p.get("friendTankId")));
		String type = p.containsKey("helpType") ? p.get("helpType").toLowerCase() : "";
		String reason = null;
		if (u == null || tank == null)
			reason = "no such tank";
		else if (!type.equals("feed") && !type.equals("clean"))
			reason = "unknown helpType";
		else if (helpedSinceContact(type.equals("feed") ? tank.fed : tank.cleaned, owner))
			reason = "already helped";
		if (reason != null)
			return "<FishLand><status>failure</status><reason>" + esc(reason) + "</reason></FishLand>";
		Help h = new Help();
		h.userName = u.name;
		h.time = now();
		h.stamp = ++stamps;
		if (type.equals("feed")) {
			tank.fed = h;
			addNews(owner, u, 1, "feed", u.name + " fed your fish");
		} else {
			tank.cleaned = h;
			addNews(owner, u, 2, "clean", u.name + " cleaned your tank");
		}
		return "<FishLand><status>success</status></FishLand>";
	}

	private String likeFriend(Map<String, String> p, String device) {
		User u = helper(p, device);
		User owner = byName(p.get("friendName"));
		TankState tank = owner == null ? null : owner.tanks.get(toInt(p.get("friendTankId")));
		String type = p.containsKey("helpType") ? p.get("helpType") : "";
		if (u == null || tank == null)
			return "<FishLand><status>failure</status><reason>no such tank</reason></FishLand>";
		if (type.equalsIgnoreCase("Like")) {
			if (tank.likes.add(u.id))
				addNews(owner, u, 3, "like", u.name + " liked your tank");
		} else if (type.equalsIgnoreCase("UnLike")) {
			tank.likes.remove(u.id);
		} else {
			return "<FishLand><status>failure</status><reason>unknown helpType</reason></FishLand>";
		}
		return "<FishLand><status>success</status></FishLand>";
	}

	private String tankMetaData(Map<String, String> p, String device) {
		User u = caller(p, device);
		if (u == null || u.tanks.isEmpty())
			return "<FishLand><Status>Failure</Status><reason>user has no tank</reason></FishLand>";
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "Status", "success");
		int offline = minutesSince(u.lastContact);
		for (TankState t : u.tanks.values()) {
			sb.append("<Tank");
			attr(sb, "id", t.id);
			attr(sb, "name", t.name);
			attr(sb, "capacity", t.capacity);
			attr(sb, "totalFish", t.fish.size());
			attr(sb, "offlineTime", offline);
			sb.append("/>");
		}
		return sb.append("</FishLand>").toString();
	}

	/** getUserGift.aspx: all the user's gifts. */
	private String gifts(Map<String, String> p, String device) {
		User u = caller(p, device);
		List<Gift> list = u == null ? new ArrayList<Gift>() : u.gifts;
		if (list.isEmpty())
			return "<FishLand><Status>failure</Status><reason>getGift failed</reason></FishLand>";
		StringBuilder sb = new StringBuilder("<FishLand>");
		el(sb, "Status", "success");
		el(sb, "IsMore", "no");
		for (Gift g : list) {
			sb.append("<Gift");
			attr(sb, "giftId", g.giftId);
			attr(sb, "senderName", g.senderName);
			attr(sb, "itemType", g.itemType);
			attr(sb, "itemId", g.itemId);
			sb.append("/>");
		}
		return sb.append("</FishLand>").toString();
	}

	private String acceptRejectGift(Map<String, String> p) {
		int giftId = toInt(p.get("giftId"));
		for (User u : users.values()) {
			for (Gift g : u.gifts) {
				if (g.giftId == giftId) {
					u.gifts.remove(g);
					return "<FishLand><status>success</status></FishLand>";
				}
			}
		}
		return "<FishLand><status>failure</status><reason>no such gift</reason></FishLand>";
	}

	private String sendGift(Map<String, String> p, String device) {
		User sender = users.get(toLong(p.get("senderId")));
		if (sender == null)
			sender = caller(p, device);
		User receiver = byName(p.get("receiverName"));
		if (sender == null || receiver == null)
			return "<FishLand><status>failure</status><reason>" + esc("No player named " + p.get("receiverName") + ".") + "</reason></FishLand>";
		Gift g = new Gift();
		g.giftId = nextGiftId++;
		g.senderName = sender.name;
		g.itemType = p.containsKey("itemType") ? p.get("itemType").trim() : "";
		g.itemId = toInt(p.get("itemId"));
		receiver.gifts.add(g);
		addNews(receiver, sender, 4, "gift", sender.name + " sent you a gift");
		return "<FishLand><status>success</status></FishLand>";
	}

	// ---------------------------------------------------------------- response parts

	private void userInfo(StringBuilder sb, User u, int totalMinutes) {
		sb.append("<UserInfo>");
		el(sb, "UserId", u.id);
		el(sb, "Name", u.name);
		el(sb, "TotalMinutes", totalMinutes);
		el(sb, "Coins", u.coins);
		el(sb, "SeaCoins", u.seaCash);
		el(sb, "Level", u.level);
		el(sb, "Experience", u.experience);
		sb.append("</UserInfo>");
	}

	/** The owner's TankBO (registration and login with data). Luck is 0: the client adds the placed items' luck. */
	private void tankBO(StringBuilder sb, User u, TankState t) {
		Catalog.Tank c = Catalog.TANKS.get(t.id);
		sb.append("<TankBO>");
		el(sb, "Id", t.id);
		el(sb, "Name", t.name);
		el(sb, "Capacity", t.capacity);
		el(sb, "ReqCoins", c.coins);
		el(sb, "ReqLevel", c.level);
		el(sb, "ReqSeaCoins", c.seaPoints);
		el(sb, "SellingPrice", 0);
		el(sb, "Luck", 0);
		if (!helpedSinceContact(t.fed, u))
			el(sb, "LastFedTime", 0);
		if (!helpedSinceContact(t.cleaned, u))
			el(sb, "LastCleanedTime", 0);
		helpFields(sb, u, t);
		sb.append("</TankBO>");
	}

	/** FeedBy/LastFedTime and CleanBy/LastCleanedTime for friends' help since the owner's last contact. */
	private void helpFields(StringBuilder sb, User u, TankState t) {
		if (helpedSinceContact(t.fed, u)) {
			el(sb, "FeedBy", t.fed.userName);
			el(sb, "LastFedTime", (int) ((t.fed.time - u.lastContact) / 60000L));
		}
		if (helpedSinceContact(t.cleaned, u)) {
			el(sb, "CleanBy", t.cleaned.userName);
			el(sb, "LastCleanedTime", (int) ((t.cleaned.time - u.lastContact) / 60000L));
		}
	}

	private static void fishBO(StringBuilder sb, Fish f) {
		Catalog.Entry c = Catalog.FISH.get(f.id);
		sb.append("<FishBO>");
		el(sb, "Id", f.id);
		el(sb, "SerialId", f.serialId);
		el(sb, "Name", f.name != null ? f.name : c != null ? c.name : "");
		el(sb, "ReqCoins", c != null ? c.coins : 0);
		el(sb, "ReqSeaCoins", c != null ? c.seaPoints : 0);
		el(sb, "ReqLevel", c != null ? c.level : 0);
		el(sb, "OperationType", 2);
		el(sb, "ExperienceGained", c != null ? c.xp : 0);
		el(sb, "SellingPrice", c != null ? c.sell : 0);
		el(sb, "Luck", 0);
		el(sb, "MaturityTimeInterval", c != null ? c.mature : 0);
		el(sb, "HungerCounter", f.hungerCounter);
		el(sb, "HungerTimeInterval", c != null ? c.hunger : 0);
		el(sb, "AgeCounter", f.ageCounter);
		el(sb, "HungerStatus", f.hungerStatus);
		el(sb, "Gender", f.gender);
		el(sb, "Type", 4);
		el(sb, "SubItemType", 0);
		el(sb, "SubItemTypeName", "Fish");
		sb.append("</FishBO>");
	}

	private static void itemBO(StringBuilder sb, Item i) {
		Catalog.Entry c = Catalog.ITEMS.get(i.id);
		sb.append("<AmbDecFeaItemsBO>");
		el(sb, "Id", i.id);
		el(sb, "InUse", i.inUse);
		el(sb, "SerialId", i.serialId);
		el(sb, "Name", c != null ? c.name : "");
		el(sb, "ReqCoins", c != null ? c.coins : 0);
		el(sb, "ReqSeaCoins", c != null ? c.seaPoints : 0);
		el(sb, "ReqLevel", c != null ? c.level : 0);
		el(sb, "ExperienceGained", c != null ? c.xp : 0);
		el(sb, "SellingPrice", c != null ? c.sell : 0);
		el(sb, "Luck", c != null ? c.luck : 0);
		el(sb, "OperationType", 2);
		el(sb, "Xvalue", i.x);
		el(sb, "Yvalue", i.y);
		el(sb, "CurrentPosition", i.currentPosition);
		el(sb, "MaxUsageTime", c != null ? c.maxUsage : 0);
		el(sb, "AgeCounter", i.ageCounter);
		el(sb, "Type", i.type);
		el(sb, "SubItemType", i.subItemType);
		sb.append("</AmbDecFeaItemsBO>");
	}

	// ---------------------------------------------------------------- XML and numbers

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(esc(String.valueOf(value).trim()))
				.append("</").append(name).append('>');
	}

	static void attr(StringBuilder sb, String name, Object value) {
		sb.append(' ').append(name).append("=\"").append(esc(String.valueOf(value))).append('"');
	}

	private static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null)
			return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				list.add((Element) n);
		}
		return list;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static int toInt(String s) {
		return (int) toLong(s);
	}

	private static long toLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static float toFloat(String s) {
		try {
			return s == null ? 0 : Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
