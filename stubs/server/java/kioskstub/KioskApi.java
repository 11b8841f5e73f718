/*
 * STAND-IN: the kiosk API of the stand-in kiosk server (see StubServer): auth with app tokens it issues, covers, groups,
 * ads, articles, search, PDF tiles, products, promo and print-subscription (PAK) codes, purchases, push settings, and
 * the issue downloads. Users, tokens, codes in use and purchases live in memory; the catalogue comes from Catalog.
 */
package kioskstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kioskstub.Catalog.Issue;
import kioskstub.StubServer.Req;
import kioskstub.StubServer.Resp;

final class KioskApi {

	private static final String API = "/clientapi/";

	private final Catalog cat;
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();          // by user id
	private final Map<String, String> deviceUuids = new HashMap<>();
	private final Map<String, Set<String>> promoReaders = new HashMap<>();
	private final Map<String, String> pakOwners = new HashMap<>();    // PAK code -> user id
	private final Set<String> orders = new HashSet<>();                // store order ids registered
	private int nextSubscriptionId = 1;

	private static final class Token {
		final String userId;
		final long validUntil;

		Token(String userId, long validUntil) {
			this.userId = userId;
			this.validUntil = validUntil;
		}
	}

	private static final class User {
		final String id;
		final Set<String> owned = new LinkedHashSet<>();   // magazine external ids
		final List<JsonObject> subscriptions = new ArrayList<>();
		JsonElement pushConfig;
		long changed;   // last change of what the user owns

		User(String id) {
			this.id = id;
		}
	}

	KioskApi(Catalog cat) {
		this.cat = cat;
	}

	synchronized Resp handle(Req r) throws IOException {
		String p = r.path;
		if (p.equals(API + "v1/up_check")) return Resp.text(200, "text/plain", "ok");
		if (p.equals(API + "v1/app/authenticate")) return authenticate(r);
		Matcher m;
		if ((m = match("/clientapi/v2/magazines/([^/]+)/download_file", p)) != null) return downloadFile(m.group(1));
		if ((m = match("/clientapi/v1/push/app/([^/]+)/udid/([^/]+)", p)) != null) return pushRegistration(r, m.group(1));
		if (p.startsWith(API)) {
			User u = user(r);
			if (u == null) return Resp.error(403, "app token not valid");
			return api(r, u, p.substring(API.length() - 1));
		}
		if (p.equals("/mobile/minf.php")) {
			Issue i = r.param("mag_un_id") == null ? null : cat.issue(r.param("mag_un_id"));
			return i == null ? Resp.error(404, "unknown magazine") : Resp.text(200, "text/xml", i.xml());
		}
		if ((m = match("/content/\\d+/(\\d+)/(.+)", p)) != null) return content(m.group(1), m.group(2));
		if ((m = match("/covers/[^/]+/(\\d+)\\.jpg", p)) != null) {
			Issue i = cat.issue(m.group(1));
			return i == null ? Resp.error(404, "unknown magazine") : Resp.file("image/jpeg", i.file("COVER_" + i.magId + ".jpg"));
		}
		if ((m = match("/search/(\\d+)", p)) != null) {
			Issue i = cat.issue(m.group(1));
			return i == null ? Resp.error(404, "unknown magazine") : Resp.text(200, "text/xml", i.searchXml());
		}
		if ((m = match("/ads/([^/]+)\\.html", p)) != null) {
			JsonObject g = cat.group(m.group(1));
			return g == null || !g.has("ad_html") ? Resp.error(404, "no ad") : Resp.text(200, "text/html", g.get("ad_html").getAsString());
		}
		if ((m = match("/share/([^/]+)", p)) != null) {
			Issue i = cat.issue(m.group(1));
			return i == null ? Resp.error(404, "unknown magazine")
					: Resp.text(200, "text/html", "<html><body><h3>" + i.title + "</h3><p>" + i.data.get("description").getAsString() + "</p></body></html>");
		}
		if ((m = match("/web/([a-z]+)\\.(html|png)", p)) != null) {
			if (m.group(2).equals("png")) return Resp.file("image/png", Art.make(m.group(1) + ".png", 48, 48));
			JsonObject pages = cat.app.getAsJsonObject("web_pages");
			if (pages.has(m.group(1)))
				return Resp.text(200, "text/html", "<html><body><h3>" + pages.get(m.group(1)).getAsString() + "</h3></body></html>");
		}
		return Resp.error(404, "not found: " + p);
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	/** The user of a valid token that this server issued, or null. */
	private User user(Req r) {
		Token t = tokens.get(r.headers.getFirst("X-App-Token"));
		if (t == null || System.currentTimeMillis() > t.validUntil) return null;
		return users.get(t.userId);
	}

	private Resp authenticate(Req r) {
		String device = r.param("device_id");
		if (device == null || device.isEmpty()) return Resp.error(400, "device_id missing");
		String userId = "U" + Catalog.crcHex("device:" + device);
		users.computeIfAbsent(userId, User::new);
		String uuid = deviceUuids.computeIfAbsent(device, d -> r.param("uuid") != null ? r.param("uuid") : UUID.randomUUID().toString());
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject a = cat.app;
		long now = System.currentTimeMillis();
		long appValidUntil = Catalog.millis(a.get("app_valid_until").getAsString());
		if (now > appValidUntil) {
			JsonObject o = new JsonObject();
			o.addProperty("error", "app expired");
			o.addProperty("valid_until", appValidUntil);
			o.addProperty("expired_link", a.get("expired_link").getAsString());
			o.addProperty("message", a.get("expired_message").getAsString());
			return Resp.json(403, o.toString());
		}
		long validUntil = Math.min(appValidUntil, now + a.get("token_lifetime_hours").getAsLong() * 3600_000L);
		tokens.put(token, new Token(userId, validUntil));
		JsonObject o = new JsonObject();
		o.addProperty("app_token", token);
		o.addProperty("user_id", userId);
		o.addProperty("uuid", uuid);
		o.addProperty("valid_until", validUntil);
		o.addProperty("warning_from", validUntil - a.get("token_warning_hours").getAsLong() * 3600_000L);
		o.addProperty("expired_link", a.get("expired_link").getAsString());
		o.addProperty("message", a.get("warning_message").getAsString());
		for (Map.Entry<String, JsonElement> f : a.getAsJsonObject("flags").entrySet()) o.add(f.getKey(), f.getValue());
		o.add("app_settings", a.get("app_settings"));
		return Resp.json(200, Catalog.GSON.toJson(o));
	}

	/** The token-checked API; path starts with "/v<n>/". */
	private Resp api(Req r, User u, String p) throws IOException {
		Matcher m;
		switch (p) {
			case "/v3/magazines/branded_app": return coverList(r, u);
			case "/v1/magazines/branded_app/list_size": return Resp.text(200, "text/plain", cat.issues.size() + "\n");
			case "/v3/magazines/branded_app/checksum": {
				JsonObject o = new JsonObject();
				o.addProperty("checksum", Catalog.crcHex(Catalog.GSON.toJson(covers(cat.issues, u))));
				o.addProperty("creation_date", Math.max(cat.creationDate, u.changed));
				return Resp.json(200, o.toString());
			}
			case "/v2/groups/with_latest_issues": return groupsWithLatest(r);
			case "/v1/groups/html_container": {
				JsonObject o = new JsonObject();
				for (JsonObject g : cat.groups)
					if (g.has("ad_html")) o.addProperty(g.get("external_id").getAsString(), cat.base + "/ads/" + g.get("external_id").getAsString() + ".html");
				return Resp.json(200, o.toString());
			}
			case "/v1/magazines/available_languages": return Resp.json(200, cat.app.get("languages").toString());
			case "/v1/google/project_number": return Resp.json(200, Catalog.GSON.toJson(Map.of("project_number", cat.app.get("project_number").getAsString())));
			case "/v1/push/app/config": return pushConfig(r, u);
			case "/v1/pak/providers": {
				JsonArray a = new JsonArray();
				for (JsonElement pr : cat.codes.getAsJsonArray("providers")) a.add(extsub(pr.getAsJsonObject(), u));
				return Resp.json(200, a.toString());
			}
			case "/v1/pak/auth0": return auth0(r, u);
			case "/v1/pak/auth0/logout": return logout(u, "auth0");
			case "/v1/purchases": return r.method.equals("GET") ? purchases(u) : registerPurchase(r, u);
			default:
		}
		if ((m = match("/v3/groups/([^/]+)/magazines", p)) != null) {
			if (cat.group(m.group(1)) == null) return Resp.error(404, "unknown group");
			return Resp.json(200, covers(cat.issuesOf(m.group(1)), u).toString());
		}
		if ((m = match("/v1/magazines/([^/]+)/info", p)) != null) {
			Issue i = cat.issue(m.group(1));
			return i == null ? Resp.error(404, "unknown magazine") : Resp.json(200, covers(List.of(i), u).toString());
		}
		if ((m = match("/v2/magazines/([^/]+)/(article_items|article_contents|libraryitems)", p)) != null) {
			Issue i = cat.issue(m.group(1));
			if (i == null) return Resp.error(404, "unknown magazine");
			if (m.group(2).equals("libraryitems")) return Resp.json(200, i.libraryItems().toString());
			if (i.articles == null) return Resp.error(404, "Resource not found");
			return Resp.json(200, Catalog.GSON.toJson(m.group(2).equals("article_items") ? i.articleItems() : i.articleContents()));
		}
		if ((m = match("/v1/pdf/(\\d+)-(\\d+)/tiles", p)) != null) {
			Issue i = cat.issue(m.group(1));
			JsonObject t = i == null ? null : i.tiles(Integer.parseInt(m.group(2)));
			return t == null ? Resp.error(404, "unknown file item") : Resp.json(200, Catalog.GSON.toJson(t));
		}
		if ((m = match("/v1/magazines/([^/]+)/products", p)) != null) return products(m.group(1), u);
		if ((m = match("/v1/magazines/([^/]+)/promo_code", p)) != null) return promo(r, u, m.group(1));
		if ((m = match("/v1/pak/magazines/([^/]+)", p)) != null) {
			Issue i = cat.issue(m.group(1));
			if (i == null) return outcome("resource_not_found", "This issue is unknown.", false);
			return pak(r, u, i.group, null);
		}
		if ((m = match("/v1/pak/providers/([^/]+)/logout", p)) != null) return logout(u, m.group(1));
		if ((m = match("/v1/pak/providers/([^/]+)", p)) != null) return pak(r, u, null, m.group(1));
		if ((m = match("/v1/groups/([^/]+)/subscription/cancel", p)) != null) return cancel(u, m.group(1));
		return Resp.error(404, "not found: " + p);
	}

	// ---- covers and groups ----------------------------------------------------------------------

	private Resp coverList(Req r, User u) {
		List<Issue> list = cat.issues;
		if (r.param("page_start") != null && r.param("page_length") != null) {
			int start = Math.min(Integer.parseInt(r.param("page_start")), list.size());
			int len = Integer.parseInt(r.param("page_length"));
			list = list.subList(start, len <= 0 ? list.size() : Math.min(list.size(), start + len));
		}
		return Resp.json(200, covers(list, u).toString());
	}

	private boolean owns(User u, Issue i) {
		if (u == null) return false;
		if (u.owned.contains(i.extId)) return true;
		for (JsonObject s : u.subscriptions)
			if (s.get("group_id").getAsString().equals(i.group) && !s.get("canceled").getAsBoolean()) return true;
		return false;
	}

	/** CoverItem JSON (snake_case of CoverItem's properties) for each issue; u null = no purchase state. */
	private JsonArray covers(List<Issue> list, User u) {
		JsonArray a = new JsonArray();
		for (Issue i : list) {
			boolean owned = i.forSale && owns(u, i);
			JsonObject c = new JsonObject();
			c.addProperty("magazine_id", i.magId);
			c.addProperty("magazine_external_id", i.extId);
			c.addProperty("owner_id", i.ownerId);
			c.addProperty("group_id", i.groupId());
			c.addProperty("group_external_id", i.group);
			c.addProperty("magazine_title", i.title);
			c.addProperty("description", i.data.get("description").getAsString());
			c.addProperty("publish_timestamp", i.publish / 1000);
			c.addProperty("update_timestamp", cat.creationDate / 1000);
			c.addProperty("num_pages", i.pageCount);
			c.addProperty("for_sale", i.forSale && !owned);
			c.addProperty("purchased", owned);
			c.addProperty("has_index", i.inner.contains("<index"));
			c.addProperty("has_earlier_issues", cat.issuesOf(i.group).size() > 1);
			c.addProperty("articles_enabled", i.articles != null);
			c.addProperty("article_count", i.articles == null ? 0 : i.articles.getAsJsonArray("articles").size());
			c.addProperty("audio", i.count("type=\"audio\""));
			c.addProperty("video", i.count("type=\"video\""));
			c.addProperty("gallery", i.count("gallery=\"1\""));
			c.addProperty("link", i.count(" link=\"") + i.count(" gotoDoublePage=\""));
			c.addProperty("download", 0);
			c.addProperty("share_url", cat.base + "/share/" + i.extId);
			String cover = cat.base + "/covers/" + i.groupId() + "/" + i.magId + ".jpg";
			for (String size : new String[]{"xsmall", "small", "medium", "large", "xlarge"})
				c.addProperty(size + "_cover_img_url", cover + "?size=" + size);
			try {
				c.addProperty("download_size", i.zip().length);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			a.add(c);
		}
		return a;
	}

	private Resp groupsWithLatest(Req r) {
		int n = r.param("issues_pro_group") == null ? 1 : Integer.parseInt(r.param("issues_pro_group"));
		JsonArray out = new JsonArray();
		for (JsonObject g : cat.groups) {
			String ext = g.get("external_id").getAsString();
			List<Issue> issues = cat.issuesOf(ext);
			if (issues.isEmpty() && r.params.containsKey("remove_empty_groups")) continue;
			JsonObject group = new JsonObject();
			group.addProperty("external_id", ext);
			group.addProperty("title", g.get("title").getAsString());
			group.addProperty("website_tab_url", g.get("website_tab_url").getAsString());
			JsonArray latest = new JsonArray();
			for (JsonElement c : covers(issues.subList(0, Math.min(n, issues.size())), null)) {
				JsonObject li = new JsonObject();
				for (String k : new String[]{"magazine_id", "magazine_external_id", "owner_id", "magazine_title", "xsmall_cover_img_url",
						"small_cover_img_url", "medium_cover_img_url", "large_cover_img_url", "xlarge_cover_img_url"})
					li.addProperty(k, c.getAsJsonObject().get(k).getAsString());
				latest.add(li);
			}
			JsonObject o = new JsonObject();
			o.add("group", group);
			o.add("latest_issues", latest);
			out.add(o);
		}
		return Resp.json(200, out.toString());
	}

	// ---- downloads ------------------------------------------------------------------------------

	private Resp downloadFile(String extId) throws IOException {
		Issue i = cat.issue(extId);
		return i == null ? Resp.error(404, "unknown magazine") : Resp.file("application/zip", i.zip());
	}

	private Resp content(String magId, String name) throws IOException {
		Issue i = cat.issue(magId);
		if (i == null) return Resp.error(404, "unknown magazine");
		byte[] data = name.equals("thumbs.zip") ? i.thumbsZip() : name.equals("INDEX.zip") ? i.indexZip() : i.file(name);
		return data == null ? Resp.error(404, "no such file: " + name) : Resp.file(Art.contentType(name), data);
	}

	// ---- products, codes, purchases -------------------------------------------------------------

	private Resp products(String extId, User u) {
		Issue i = cat.issue(extId);
		if (i == null) return Resp.error(404, "unknown magazine");
		JsonObject g = i.groupData();
		JsonArray products = new JsonArray();
		if (i.forSale) {
			JsonObject single = new JsonObject();
			single.addProperty("product_id", i.data.get("product_id").getAsString());
			single.addProperty("type", "non-consumable");
			single.addProperty("subscription_id", 0);
			single.addProperty("quantity", 0);
			single.addProperty("name", i.title);
			single.addProperty("trial_period", "");
			products.add(single);
		}
		for (JsonElement s : g.getAsJsonArray("subscriptions")) {
			JsonObject sub = s.getAsJsonObject().deepCopy();
			sub.addProperty("type", "autorenewable-subscription");
			products.add(sub);
		}
		JsonObject o = new JsonObject();
		o.add("products", products);
		for (JsonElement pr : cat.codes.getAsJsonArray("providers"))
			if (pr.getAsJsonObject().get("group_id").getAsString().equals(i.group)) o.add("extsub", extsub(pr.getAsJsonObject(), u));
		if (g.has("promo_code")) o.add("promo_code", g.get("promo_code"));
		return Resp.json(200, Catalog.GSON.toJson(o));
	}

	private JsonObject extsub(JsonObject provider, User u) {
		JsonObject o = provider.deepCopy();
		boolean active = false;
		for (JsonObject s : u.subscriptions)
			active |= s.get("provider_id").getAsString().equals(provider.get("provider_id").getAsString()) && !s.get("canceled").getAsBoolean();
		o.addProperty("activated", active);
		return o;
	}

	private static Resp outcome(String result, String message, boolean reassign) {
		int status;
		switch (result) {
			case "success": status = 200; break;
			case "try_again_later": status = 503; break;
			case "max_readers_reached": case "code_already_assigned": status = 409; break;
			case "code_invalid_for_magazine": status = 400; break;
			case "resource_not_found": status = 404; break;
			default: status = 500;
		}
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("message", message);
		o.addProperty("reassign", reassign);
		return Resp.json(status, o.toString());
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		if (value == null) return null;
		for (JsonElement e : list) if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value.trim())) return e.getAsJsonObject();
		return null;
	}

	private static boolean notYet(JsonObject code) {
		return code.has("valid_from") && System.currentTimeMillis() < Catalog.millis(code.get("valid_from").getAsString());
	}

	private Resp promo(Req r, User u, String extId) {
		Issue i = cat.issue(extId);
		JsonObject code = find(cat.codes.getAsJsonArray("promo"), "code", r.param("code"));
		if (i == null || code == null) return outcome("resource_not_found", "This code is unknown.", false);
		if (!code.get("magazine").getAsString().equals(i.extId)) return outcome("code_invalid_for_magazine", "This code is for another issue.", false);
		if (notYet(code)) return outcome("try_again_later", "This code can be used from " + code.get("valid_from").getAsString() + ".", false);
		Set<String> readers = promoReaders.computeIfAbsent(code.get("code").getAsString(), c -> new LinkedHashSet<>());
		if (!readers.contains(u.id) && readers.size() >= code.get("max_readers").getAsInt())
			return outcome("max_readers_reached", "This code has been used by too many readers.", false);
		readers.add(u.id);
		u.owned.add(i.extId);
		u.changed = System.currentTimeMillis();
		return outcome("success", "The issue is yours.", false);
	}

	/** A PAK code for a group (by magazine) or for a provider. */
	private Resp pak(Req r, User u, String group, String providerId) {
		if (providerId != null && find(cat.codes.getAsJsonArray("providers"), "provider_id", providerId) == null)
			return outcome("resource_not_found", "This provider is unknown.", false);
		JsonObject code = find(cat.codes.getAsJsonArray("pak"), "code", r.param("code"));
		if (code == null) return outcome("resource_not_found", "This customer number is unknown.", false);
		if (!code.get("param").getAsString().equals(r.param("param") == null ? "" : r.param("param").trim()))
			return outcome("operation_failed", "Customer number and postcode do not match.", false);
		if (group != null ? !code.get("group").getAsString().equals(group) : !code.get("provider").getAsString().equals(providerId))
			return outcome("code_invalid_for_magazine", "This subscription is for another title.", false);
		if (notYet(code)) return outcome("try_again_later", "Your subscription starts on " + code.get("valid_from").getAsString() + ".", false);
		String c = code.get("code").getAsString();
		String owner = pakOwners.get(c);
		boolean reassignable = code.get("reassignable").getAsBoolean();
		if (owner != null && !owner.equals(u.id)) {
			if (!(reassignable && "true".equals(r.param("reassign"))))
				return outcome("code_already_assigned", "This subscription is in use on another device.", reassignable);
			User old = users.get(owner);
			old.subscriptions.removeIf(s -> c.equals(s.has("code") ? s.get("code").getAsString() : null));
			old.changed = System.currentTimeMillis();
		}
		pakOwners.put(c, u.id);
		if (owner == null || !owner.equals(u.id)) addSubscription(u, code.get("group").getAsString(), code.get("provider").getAsString(), c);
		return outcome("success", "Your print subscription is active.", false);
	}

	private void addSubscription(User u, String group, String provider, String code) {
		addSubscription(u, group, cat.group(group).getAsJsonArray("subscriptions").get(0).getAsJsonObject(), "pak", provider, code);
	}

	private void addSubscription(User u, String group, JsonObject product, String type, String provider, String code) {
		u.changed = System.currentTimeMillis();
		JsonObject s = new JsonObject();
		s.addProperty("id", nextSubscriptionId++);
		s.addProperty("price_id", product.get("subscription_id").getAsInt());
		s.addProperty("quantity", product.get("quantity").getAsInt());
		s.addProperty("type", type);
		s.addProperty("canceled", false);
		s.addProperty("group_id", group);
		s.addProperty("provider_id", provider);
		if (code != null) s.addProperty("code", code);
		u.subscriptions.add(s);
	}

	/** Auth0 app_metadata: each known group in subscriptions[].gid becomes a subscription. */
	private Resp auth0(Req r, User u) {
		JsonObject body;
		try {
			body = JsonParser.parseString(r.text()).getAsJsonObject();
		} catch (RuntimeException e) {
			return outcome("operation_failed", "The login data could not be read.", false);
		}
		JsonObject meta = body.has("app_metadata") ? body.getAsJsonObject("app_metadata") : body;
		int added = 0;
		if (meta.has("subscriptions")) {
			for (JsonElement s : meta.getAsJsonArray("subscriptions")) {
				String gid = s.getAsJsonObject().has("gid") ? s.getAsJsonObject().get("gid").getAsString() : null;
				if (gid == null || cat.group(gid) == null) continue;
				u.subscriptions.removeIf(x -> x.get("provider_id").getAsString().equals("auth0") && x.get("group_id").getAsString().equals(gid));
				addSubscription(u, gid, "auth0", null);
				added++;
			}
		}
		return added > 0 ? outcome("success", "Your subscription is active.", false)
				: outcome("resource_not_found", "No subscription found for this account.", false);
	}

	private Resp logout(User u, String provider) {
		for (JsonObject s : u.subscriptions)
			if (s.get("provider_id").getAsString().equals(provider) && s.has("code")) pakOwners.remove(s.get("code").getAsString());
		boolean removed = u.subscriptions.removeIf(s -> s.get("provider_id").getAsString().equals(provider));
		if (removed) u.changed = System.currentTimeMillis();
		return removed ? outcome("success", "You are logged out.", false) : outcome("resource_not_found", "You were not logged in.", false);
	}

	/** A store purchase: its product must be the issue's own product or a subscription of the issue's group. */
	private Resp registerPurchase(Req r, User u) {
		Issue i = r.param("magazine_external_id") == null ? null : cat.issue(r.param("magazine_external_id"));
		String product = r.param("product_id"), order = r.param("order_id"), receipt = r.param("receipt");
		if (i == null) return Resp.error(404, "unknown magazine");
		if (product == null || order == null || order.isEmpty() || receipt == null || receipt.isEmpty())
			return Resp.error(400, "product_id, order_id and receipt are needed");
		if (!orders.add(order)) return Resp.json(200, "{\"status\":\"known\"}");
		int subscriptionId = r.param("subscription_id") == null ? 0 : Integer.parseInt(r.param("subscription_id"));
		if (subscriptionId == 0) {
			if (!i.forSale || !product.equals(i.data.get("product_id").getAsString())) {
				orders.remove(order);
				return Resp.error(400, "product " + product + " does not sell " + i.extId);
			}
			u.owned.add(i.extId);
			u.changed = System.currentTimeMillis();
		} else {
			JsonObject sub = null;
			for (JsonElement e : i.groupData().getAsJsonArray("subscriptions"))
				if (e.getAsJsonObject().get("product_id").getAsString().equals(product)
						&& e.getAsJsonObject().get("subscription_id").getAsInt() == subscriptionId) sub = e.getAsJsonObject();
			if (sub == null) {
				orders.remove(order);
				return Resp.error(400, "product " + product + " is no subscription of " + i.group);
			}
			addSubscription(u, i.group, sub, "autorenewable-subscription", "store", null);
		}
		return Resp.json(200, "{\"status\":\"registered\"}");
	}

	private Resp purchases(User u) {
		JsonArray p = new JsonArray();
		for (String ext : u.owned) {
			JsonObject o = new JsonObject();
			o.addProperty("mag_id", cat.issue(ext).magId);
			o.addProperty("magazine_external_id", ext);
			p.add(o);
		}
		JsonArray subs = new JsonArray();
		for (JsonObject s : u.subscriptions) {
			JsonObject o = s.deepCopy();
			o.remove("code");
			subs.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("purchases", p);
		o.add("subscriptions", subs);
		return Resp.json(200, o.toString());
	}

	private Resp cancel(User u, String group) {
		for (JsonObject s : u.subscriptions) {
			if (s.get("group_id").getAsString().equals(group) && !s.get("canceled").getAsBoolean()) {
				s.addProperty("canceled", true);
				u.changed = System.currentTimeMillis();
				Map<String, String> o = new LinkedHashMap<>();
				o.put("group_id", group);
				o.put("status", "canceled");
				return Resp.json(200, Catalog.GSON.toJson(o));
			}
		}
		return Resp.error(404, "no active subscription for " + group);
	}

	// ---- push -----------------------------------------------------------------------------------

	private Resp pushConfig(Req r, User u) {
		if (r.method.equals("PUT") || r.method.equals("POST")) {
			String json = r.param("JSON") != null ? r.param("JSON") : r.text();
			try {
				u.pushConfig = JsonParser.parseString(json).getAsJsonArray();
			} catch (RuntimeException e) {
				return Resp.error(400, "push settings not readable");
			}
			return new Resp(204, null, null);
		}
		if (u.pushConfig != null) return Resp.json(200, u.pushConfig.toString());
		JsonArray a = new JsonArray();
		for (JsonObject g : cat.groups) {
			JsonObject o = new JsonObject();
			o.addProperty("group_external_id", g.get("external_id").getAsString());
			o.addProperty("group_title", g.get("title").getAsString());
			o.add("push_notification_settings", cat.app.get("push_settings"));
			a.add(o);
		}
		return Resp.json(200, a.toString());
	}

	private synchronized Resp pushRegistration(Req r, String token) {
		Token t = tokens.get(token);
		if (t == null || System.currentTimeMillis() > t.validUntil) return Resp.error(403, "app token not valid");
		if (r.param("push_token") == null || r.param("push_token").isEmpty()) return Resp.error(400, "push_token missing");
		return new Resp(204, null, null);
	}
}
