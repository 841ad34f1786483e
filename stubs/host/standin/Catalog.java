/*
 * Catalog of the stand-in for the game's server (not the real server), used by GameServer for
 * tests and the start run: the fish, decor, ambiance, featured items and tanks it sells, all at
 * the constant version 1, their getNewAssetList.aspx answers, and the placeholder PNGs it draws
 * for their image URLs (one solid shape in a colour per item).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Catalog {
	static final int VERSION = 1;

	/** A fish or a sub-item (decor, ambiance, feature). */
	static final class Entry {
		String kind;
		int id;
		String name;
		int type;
		int subItemTypeId;
		int coins;
		int seaPoints;
		int level;
		int luck;
		int xp;
		int sell;
		int maxUsage;
		int mature;
		int hunger;
		Color color;
	}

	/** A store category of sub-items. */
	static final class Parent {
		String kind;
		int id;
		String name;
		int count;
		Color color;
	}

	static final class Tank {
		int id;
		String name;
		int capacity;
		int coins;
		int seaPoints;
		int level;
	}

	static final Map<Integer, Entry> FISH = new LinkedHashMap<Integer, Entry>();
	static final Map<Integer, Entry> ITEMS = new LinkedHashMap<Integer, Entry>();
	static final List<Parent> PARENTS = new ArrayList<Parent>();
	static final Map<Integer, Tank> TANKS = new LinkedHashMap<Integer, Tank>();

	private static int colors;

	static {
		fish(1, "Goldie", 100, 0, 1, 1440, 360, 50, 5);
		fish(2, "Clownfish", 250, 0, 2, 2880, 480, 120, 10);
		fish(3, "Angelfish", 0, 5, 1, 2880, 480, 150, 15);
		fish(4, "Shark", 5000, 0, 10, 4320, 720, 2000, 50);

		parent("decor", 1, "Plants", 2);
		parent("decor", 2, "Rocks", 1);
		item("decor", 2, 101, "Seaweed", 1, 20, 0, 1, 1, 2, 10, 0);
		item("decor", 2, 102, "Coral", 1, 0, 2, 1, 2, 4, 20, 0);
		item("decor", 2, 103, "Castle", 2, 300, 0, 3, 3, 8, 150, 0);

		parent("ambiance", 10, "Backgrounds", 2);
		parent("ambiance", 11, "Gravel", 1);
		item("ambiance", 1, 201, "Blue Sea", 10, 50, 0, 1, 1, 2, 25, 0);
		item("ambiance", 1, 202, "Deep Night", 10, 0, 3, 2, 2, 4, 40, 0);
		item("ambiance", 1, 211, "Sand", 11, 40, 0, 1, 1, 2, 20, 0);

		parent("feature", 1, "Treasure", 1);
		parent("feature", 2, "Feeder", 1);
		parent("feature", 3, "Cleaner", 1);
		item("feature", 3, 301, "Treasure Chest", 1, 200, 0, 1, 0, 5, 300, 1440);
		item("feature", 3, 302, "Feeder", 2, 150, 0, 1, 0, 5, 0, 1440);
		item("feature", 3, 303, "Cleaner", 3, 150, 0, 1, 0, 5, 0, 1440);

		tank(1, "Home", 10, 0, 0, 0);
		tank(2, "Reef", 15, 1000, 0, 2);
		tank(3, "Lagoon", 20, 0, 10, 3);
	}

	private Catalog() {
	}

	private static Color nextColor() {
		float hue = (colors++ * 0.618034f) % 1f;
		return Color.getHSBColor(hue, 0.75f, 0.9f);
	}

	private static void fish(int id, String name, int coins, int seaPoints, int level, int mature, int hunger, int sell, int xp) {
		Entry e = new Entry();
		e.kind = "fish";
		e.id = id;
		e.name = name;
		e.type = 4;
		e.coins = coins;
		e.seaPoints = seaPoints;
		e.level = level;
		e.mature = mature;
		e.hunger = hunger;
		e.sell = sell;
		e.xp = xp;
		e.color = nextColor();
		FISH.put(id, e);
	}

	private static void item(String kind, int type, int id, String name, int subItemTypeId, int coins, int seaPoints, int level, int luck, int xp, int sell, int maxUsage) {
		Entry e = new Entry();
		e.kind = kind;
		e.type = type;
		e.id = id;
		e.name = name;
		e.subItemTypeId = subItemTypeId;
		e.coins = coins;
		e.seaPoints = seaPoints;
		e.level = level;
		e.luck = luck;
		e.xp = xp;
		e.sell = sell;
		e.maxUsage = maxUsage;
		e.color = nextColor();
		ITEMS.put(id, e);
	}

	private static void parent(String kind, int id, String name, int count) {
		Parent p = new Parent();
		p.kind = kind;
		p.id = id;
		p.name = name;
		p.count = count;
		p.color = nextColor();
		PARENTS.add(p);
	}

	private static void tank(int id, String name, int capacity, int coins, int seaPoints, int level) {
		Tank t = new Tank();
		t.id = id;
		t.name = name;
		t.capacity = capacity;
		t.coins = coins;
		t.seaPoints = seaPoints;
		t.level = level;
		TANKS.put(id, t);
	}

	private static Parent parentOf(Entry e) {
		for (Parent p : PARENTS) {
			if (p.kind.equals(e.kind) && p.id == e.subItemTypeId)
				return p;
		}
		return null;
	}

	/** The getNewAssetList.aspx answer for one asset type and the version the client holds. */
	static String assetList(String assetType, long version, String base) {
		String type = assetType == null ? "" : assetType.toLowerCase();
		boolean known = type.equals("fish") || type.equals("decor") || type.equals("ambiance")
				|| type.equals("feature") || type.equals("tank");
		if (!known)
			return "<FishLand><Status>failure</Status><reason>unknown assetType</reason></FishLand>";
		if (version >= VERSION) {
			if (type.equals("tank"))
				return "<FishLand><Status>Failure</Status><reason>no new assets</reason></FishLand>";
			return "<FishLand><Status>failure</Status><reason>no new assets</reason></FishLand>";
		}
		StringBuilder sb = new StringBuilder("<FishLand>");
		if (type.equals("tank")) {
			for (Tank t : TANKS.values()) {
				sb.append("<Tank");
				GameServer.attr(sb, "id", t.id);
				GameServer.attr(sb, "name", t.name);
				GameServer.attr(sb, "capacity", t.capacity);
				GameServer.attr(sb, "requiredCoins", t.coins);
				GameServer.attr(sb, "requiredLevel", t.level);
				GameServer.attr(sb, "requiredSeaPoints", t.seaPoints);
				GameServer.attr(sb, "requiredSatisfaction", 0);
				GameServer.attr(sb, "isActive", 1);
				GameServer.attr(sb, "version", VERSION);
				sb.append("/>");
			}
		} else if (type.equals("fish")) {
			sb.append("<Status>success</Status><FishList>");
			for (Entry f : FISH.values()) {
				sb.append("<Fish");
				GameServer.attr(sb, "id", f.id);
				GameServer.attr(sb, "name", f.name);
				GameServer.attr(sb, "isActive", 1);
				GameServer.attr(sb, "version", VERSION);
				GameServer.attr(sb, "image", base + "/img/fish/" + f.id + ".png");
				GameServer.attr(sb, "imageAnimationURL", base + "/img/fish/" + f.id + "_strip.png");
				GameServer.attr(sb, "sellingPrice", f.sell);
				GameServer.attr(sb, "matureTime", f.mature);
				GameServer.attr(sb, "requiredSeaPoints", f.seaPoints);
				GameServer.attr(sb, "requiredCoins", f.coins);
				GameServer.attr(sb, "requiredLevel", f.level);
				GameServer.attr(sb, "experienceGained", f.xp);
				GameServer.attr(sb, "hungerTimeInterval", f.hunger);
				GameServer.attr(sb, "type", f.type);
				GameServer.attr(sb, "subItemType", 0);
				GameServer.attr(sb, "subItemTypeName", "Fish");
				sb.append("/>");
			}
			sb.append("</FishList>");
		} else {
			sb.append("<Status>success</Status>");
			for (Parent p : PARENTS) {
				if (!p.kind.equals(type))
					continue;
				sb.append("<parent");
				GameServer.attr(sb, "id", p.id);
				GameServer.attr(sb, "name", p.name);
				GameServer.attr(sb, "imageUrl", base + "/img/" + p.kind + "/parent/" + p.id + ".png");
				GameServer.attr(sb, "count", p.count);
				sb.append("/>");
			}
			for (Entry e : ITEMS.values()) {
				if (!e.kind.equals(type))
					continue;
				sb.append('<').append(type);
				GameServer.attr(sb, "id", e.id);
				GameServer.attr(sb, "name", e.name);
				GameServer.attr(sb, "isActive", 1);
				GameServer.attr(sb, "version", VERSION);
				GameServer.attr(sb, "imageUrl", base + "/img/" + e.kind + "/" + e.id + ".png");
				GameServer.attr(sb, "sellingPrice", e.sell);
				GameServer.attr(sb, "maxUsage", e.maxUsage);
				GameServer.attr(sb, "requiredSeaPoints", e.seaPoints);
				GameServer.attr(sb, "requiredCoins", e.coins);
				GameServer.attr(sb, "requiredLevel", e.level);
				GameServer.attr(sb, "luck", e.luck);
				GameServer.attr(sb, "experienceGained", e.xp);
				GameServer.attr(sb, "subItemTypeId", e.subItemTypeId);
				GameServer.attr(sb, "type", e.type);
				GameServer.attr(sb, "subItemTypeName", parentOf(e).name);
				sb.append("/>");
			}
		}
		return sb.append("</FishLand>").toString();
	}

	/**
	 * The PNG for an image path: /img/fish/ID.png, /img/fish/ID_strip.png, /img/KIND/ID.png,
	 * /img/KIND/parent/ID.png and the featured app's icon /img/app/featured.png; null when the
	 * path names nothing.
	 */
	static byte[] image(String path) {
		if (path.equals("/img/app/featured.png"))
			return png(draw(48, 48, new Color(255, 112, 67), "round"));
		String[] part = path.split("/");
		if (part.length < 4 || !part[1].equals("img") || !path.endsWith(".png"))
			return null;
		String kind = part[2];
		String file = part[part.length - 1];
		file = file.substring(0, file.length() - 4);
		try {
			if (part.length == 5 && part[3].equals("parent")) {
				for (Parent p : PARENTS) {
					if (p.kind.equals(kind) && String.valueOf(p.id).equals(file))
						return png(draw(40, 40, p.color, "square"));
				}
				return null;
			}
			if (part.length != 4)
				return null;
			if (kind.equals("fish")) {
				boolean strip = file.endsWith("_strip");
				Entry f = FISH.get(Integer.valueOf(strip ? file.substring(0, file.length() - 6) : file));
				if (f == null)
					return null;
				return png(strip ? fishStrip(f.color) : draw(64, 40, f.color, "fish"));
			}
			Entry e = ITEMS.get(Integer.valueOf(file));
			if (e == null || !e.kind.equals(kind))
				return null;
			if (kind.equals("ambiance"))
				return png(draw(240, e.subItemTypeId == 10 ? 400 : 60, e.color, "fill"));
			if (kind.equals("feature"))
				return png(draw(40, 40, e.color, "round"));
			return png(draw(48, 48, e.color, "square"));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	private static BufferedImage draw(int w, int h, Color color, String shape) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		if (shape.equals("fill")) {
			g.fillRect(0, 0, w, h);
		} else if (shape.equals("round")) {
			g.fillOval(2, 2, w - 4, h - 4);
		} else if (shape.equals("square")) {
			g.fillRoundRect(4, 4, w - 8, h - 8, 10, 10);
		} else {
			drawFish(g, 0, color);
		}
		g.dispose();
		return img;
	}

	/** An oval 60x32 in a 64x40 cell at height y, with an eye on the right: the fish faces right. */
	private static void drawFish(Graphics2D g, int y, Color color) {
		g.setColor(color);
		g.fillOval(2, y + 4, 60, 32);
		g.setColor(Color.BLACK);
		g.fillOval(48, y + 14, 6, 6);
	}

	/** 4 frames of 104x40 stacked: the fish in the left 64 px, a hungry bubble in the right 40. */
	private static BufferedImage fishStrip(Color color) {
		BufferedImage img = new BufferedImage(104, 160, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int frame = 0; frame < 4; frame++) {
			int y = frame * 40;
			drawFish(g, y, color);
			g.setColor(new Color(255, 255, 255, 200));
			g.fillOval(74, y + 12 - frame * 2, 20, 20);
			g.setColor(new Color(40, 90, 200));
			g.drawOval(74, y + 12 - frame * 2, 20, 20);
		}
		g.dispose();
		return img;
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
