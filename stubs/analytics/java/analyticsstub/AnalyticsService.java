/*
 * STAND-IN for the app's analytics service (the real one is an outside service that is not rebuilt here). It takes the
 * events TrackingManager builds and keeps them in memory and in the log; it sends nothing over the network.
 */
package analyticsstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsService {

	public static final String CATEGORY = "category";
	public static final String ACTION = "action";
	public static final String LABEL = "label";

	private static final AnalyticsService INSTANCE = new AnalyticsService();
	private final List<Map<String, String>> mEvents = new ArrayList<>();

	private AnalyticsService() {}

	public static AnalyticsService getInstance() {
		return INSTANCE;
	}

	public synchronized void send(Map<String, String> event) {
		mEvents.add(new HashMap<>(event));
		System.out.println("analytics stand-in: " + event);
	}

	/** The events taken so far, oldest first. */
	public synchronized List<Map<String, String>> getEvents() {
		return new ArrayList<>(mEvents);
	}
}
