/*
 * STAND-IN: the statistics server of the stand-in kiosk server (see StubServer), host stats.storefront.example. It
 * opens visits with a fresh session id, takes events, keep-alives and closes for open sessions, and the CSV of events
 * recorded offline; it keeps them in memory and reports nothing anywhere. What it took is also listed for tests, one
 * line a call: received().
 */
package kioskstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kioskstub.StubServer.Req;
import kioskstub.StubServer.Resp;

public final class Stats {

	private static final class Session {
		final String magId, userId;
		final List<String> events = new ArrayList<>();
		boolean open = true;
		long lastSeen = System.currentTimeMillis();

		Session(String magId, String userId) {
			this.magId = magId;
			this.userId = userId;
		}
	}

	private final Map<String, Session> sessions = new HashMap<>();
	private final List<String[]> offlineRows = new ArrayList<>();

	/** The visits, events and closes taken ("visit 1001", "event 1001 1:page 1", "close 1001"), oldest first; kept in the
	 *  system properties like the server, so that every sandbox class loader reads the same list. */
	@SuppressWarnings("unchecked")
	public static List<String> received() {
		return (List<String>) System.getProperties().computeIfAbsent("kioskstub.stats", k -> Collections.synchronizedList(new ArrayList<String>()));
	}

	synchronized Resp handle(Req r) {
		if (!r.method.equals("POST")) return Resp.error(405, "POST only");
		switch (r.path) {
			case "/1.0/api/track_visit.php": {
				String magId = r.param("magid");
				if (magId == null || magId.isEmpty()) return Resp.error(400, "magid missing");
				String id = UUID.randomUUID().toString().replace("-", "");
				sessions.put(id, new Session(magId, r.param("uid")));
				received().add("visit " + magId);
				return Resp.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<visit><session_id>" + id + "</session_id></visit>\n");
			}
			case "/1.0/api/track_close.php":
			case "/1.0/api/keep_alive.php":
			case "/1.0/api/track_event.php": {
				Session s = sessions.get(r.param("s"));
				if (s == null || !s.open) return Resp.error(404, "unknown session");
				s.lastSeen = System.currentTimeMillis();
				if (r.path.endsWith("track_close.php")) {
					s.open = false;
					received().add("close " + s.magId);
				} else if (r.path.endsWith("track_event.php")) {
					int type;
					try {
						type = Integer.parseInt(r.param("type"));
					} catch (NumberFormatException e) {
						type = 0;
					}
					if (type < 1 || type > 18) return Resp.error(400, "unknown event type");
					s.events.add(type + ":" + (r.param("value") == null ? "" : r.param("value")));
					received().add("event " + s.magId + " " + s.events.get(s.events.size() - 1));
				}
				return Resp.text(200, "text/plain", "ok");
			}
			case "/1.0/api/track_offline.php": {
				List<String[]> rows = new ArrayList<>();
				for (String line : r.text().split("\r?\n")) {
					if (line.trim().isEmpty()) continue;
					String[] f = line.split(",", 5);
					if (f.length != 5 || !f[0].matches("\\d+") || !(f[3].equals("mag_start") || f[3].matches("\\d{1,2}")))
						return Resp.error(400, "bad row: " + line);
					rows.add(f);
				}
				offlineRows.addAll(rows);
				return Resp.json(200, "{\"received\":" + rows.size() + "}");
			}
			default:
				return Resp.error(404, "not found: " + r.path);
		}
	}
}
