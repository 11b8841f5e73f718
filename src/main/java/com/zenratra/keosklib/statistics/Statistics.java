/*
 * Collects magazine-reading analytics events and either sends them to a tracking server under a
 * per-magazine session, or stores them as local rows while offline. Each event method first runs a
 * connectivity check and branches in its callback. Six of the nine event methods (open, close,
 * page, video start, resume and stop) store a row when offline; link, download and buy events are
 * dropped. Online, the session id for the magazine is looked up in mSessionIdHolder. If there is
 * none, a visit is opened first, either through magazineOpenedEvent or a direct VisitRequest, and
 * the event is sent from that callback. One repeating Handler task keeps every open session alive,
 * and closeVisit ends a session and removes its map entry.
 */
package com.zenratra.keosklib.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.OfflineTrackingInterface;
import com.zenratra.keosklib.util.CheckForInternetConnection;
import com.zenratra.keosklib.util.Util;

import database.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

/**
 * Process-wide singleton whose session map and page fields are read and written from connectivity
 * and request callbacks; only getInstance is synchronized.
 */
public class Statistics {

    /**
     * Each constant carries a fixed numeric code that is independent of declaration order.
     * insertEventInDatabase stores this code as the event name, except MAG_START, which is stored
     * as "mag_start".
     */
    public enum StatisticsEventType {
        PAGE_VIEW(1),
        VIDEO_PLAY(2),
        COMMENT(3),
        RATING(4),
        RECOMMENDATION(5),
        CLICK(6),
        TIMER_START(7),
        TIMER_STOP(8),
        VIDEO_STOP(9),
        LINK_CLICK(10),
        REQUEST(11),
        SEARCH_INTERN(12),
        SEARCH_EXTERN(13),
        EXIT(14),
        VIDEO_STARTFROM(15),
        MAG_DOWNLOAD(16),
        BUY(17),
        MAG_START(18);

        private final int mType;
        StatisticsEventType(int type) {
            mType = type;
        }

        public int getTypeCode() {
            return mType;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * the keep-alive task always runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private static Statistics sInstance;
    /**
     * Fetched lazily on the first offline insert and reused afterwards.
     */
    private OfflineTrackingInterface mOfflineTracking;
    /**
     * The last reported right and left page numbers, where -1 means none. They are shared across
     * all magazines and reset to -1 by magazineOpenedEvent.
     */
    private int mRightPage = -1;
    private int mLeftPage = -1;
    /**
     * One session per magazine id. A later put for the same magid replaces the earlier session id,
     * and closeVisit removes the entry.
     */
    private final HashMap<String /* magid */, String /* sessionID */> mSessionIdHolder = new HashMap<String, String>();
    /**
     * Single keep-alive loop for all sessions. If the map is empty it stops without rescheduling.
     * If the device is online it pings every session and reposts itself. If offline it drops all
     * sessions, so the next online event for a magazine opens a new visit.
     */
    private final Runnable mKeepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if(mSessionIdHolder.size() > 0) {
                if(Util.checkForInternetConnection()) {
                    // Iterates the map's values, so each loop variable is a session id despite its
                    // name.
                    for (String key : mSessionIdHolder.values()) {
                        keepSessionOpen(key);
                    }
                    mHandler.postDelayed(this, KEEP_SESSION_ALIVE_INTERVAL);
                } else {
                    // Clearing the map also ends the loop, because nothing reposts the task in
                    // this branch.
                    mSessionIdHolder.clear();
                }
            }
        }
    };

    private Statistics() {}

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized Statistics getInstance() {
        if(sInstance == null) {
            sInstance = new Statistics();
        }
        return sInstance;
    }

    // send all events that have been stored in the transactions db, while offline
    public void sendOfflineTracking(Context context) {
        // The client version is resolved here and handed to the upload together with the context.
        CsvFileUpload csvFileUpload = new CsvFileUpload(context, getClientVersion(context));
        csvFileUpload.executeOnThreadPool();
    }

    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes. It is used both as the first delay after a visit
     * opens and as the repeat interval.
     */
    private static final int KEEP_SESSION_ALIVE_INTERVAL = 10 * 60 * 1000;

    /**
     * Queues one event as a local row. Online paths never call this.
     */
    private void insertEventInDatabase(Context context, String userId, String magid, StatisticsEventType eventType, String properties) {
        if(mOfflineTracking == null) {
            mOfflineTracking = DatabaseManager.getInstance().getDAOFactory().getOfflineTrackingDAO(context);
        }

        // The name is the event's numeric code, for example PAGE_VIEW gives "1" and EXIT gives
        // "14", while MAG_START gives "mag_start".
        String eventName = String.valueOf(eventType.getTypeCode());
        if(eventType == StatisticsEventType.MAG_START) {
            eventName = "mag_start";
        }

        // Stamped with the current time, and null properties are stored as an empty string.
        mOfflineTracking.insert(userId, magid, eventName, new Date(System.currentTimeMillis()), properties == null ? "" : properties);
    }

    /**
     * Starts a visit for a magazine. Offline, it queues a MAG_START row. Online, it requests a
     * session, stores it, starts the keep-alive timer and reports MAG_START. The given listener
     * fires after that report (offline after the row), which lets callers send a follow-up event
     * once a session exists.
     */
    public void magazineOpenedEvent(final Context context, final String magid, final String userId, final boolean isPurchased, final SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener) {
        // reset the opened pages
        mLeftPage = -1;
        mRightPage = -1;
        // The outcome of the check decides between a local MAG_START row and a server visit;
        // everything below runs in that callback.
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(!internetConnected) {
                    // Stays empty if encoding throws, and the row is then inserted with an empty
                    // payload.
                    String event = "";
                    try {
                        String client = getClient(context);
                        String clientVersion = getClientVersion(context);
                        // The offline payload records the device as "2", whereas getVisitRequest
                        // sends "Android" in the device field.
                        String device = "2";
                        String os = getDeviceOs();
                        String osVersion = URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8");
                        String resolution = getDeviceResolution(context);
                        String computationType = getMagazineType(context, magid, isPurchased);
                        // Builds a query-style string such as
                        // "client=A&client_version=1.0&device=2&os=Android&os_version=30&resolution=1080x1920&mvm=open".
                        // The helper values arrive already URL-encoded. The whole string is
                        // Base64-encoded without line breaks before storing.
                        String keyValues = "client=" + client + "&client_version=" + clientVersion
                                + "&device=" + device + "&os=" + os + "&os_version=" + osVersion + "&resolution=" + resolution +
                                "&mvm=" + computationType;
                        event = Base64.encodeToString(keyValues.getBytes("UTF-8"), Base64.NO_WRAP);
                    } catch (UnsupportedEncodingException ignored) {
                        ignored.printStackTrace();
                    }

                    insertEventInDatabase(context, userId, magid, StatisticsEventType.MAG_START, event);
                    // Fires right after the row is stored. Follow-up callbacks then find no
                    // session for this magid and send nothing.
                    if(sendTrackingEventListener != null) {
                        sendTrackingEventListener.onSendTrackingEventFinished();
                    }
                } else {
                    // Visit parameters come from getVisitRequest, including the mvm value from
                    // getMagazineType.
                    VisitRequest request = getVisitRequest(context, magid, userId, isPurchased);
                    request.setVisitRequestListener(new VisitRequest.VisitRequestListener() {
                        @Override
                        public void onVisitRequestFinished(VisitResponseObject vro) {
                            // If the visit fails, vro is null, nothing is stored and the listener
                            // never fires, so any follow-up event waiting on it is dropped.
                            if (vro != null) {
                                // keep track of sessionId
                                mSessionIdHolder.put(magid, vro.getSessionId());
                                // start handler for keeping session alive (one loop for all sessions)
                                mHandler.removeCallbacks(mKeepAliveRunnable);
                                // Removing any pending run before posting keeps exactly one
                                // keep-alive task queued and restarts its ten-minute delay from
                                // this open.
                                mHandler.postDelayed(mKeepAliveRunnable, KEEP_SESSION_ALIVE_INTERVAL);

                                // The caller's listener rides on the MAG_START report, so a
                                // follow-up event is sent only after MAG_START has been sent.
                                reportEventToServer(vro.getSessionId(),
                                        StatisticsEventType.MAG_START, magid, userId, null, sendTrackingEventListener);
                            }
                        }
                    });
                    request.executeOnThreadPool();
                }
            }
        });
    }

    /**
     * Offline, this stores an EXIT row but leaves any session in the map. Online without a session
     * for the magid, it does nothing at all.
     */
    public void magazineCloseEvent(final Context context, final String userId, final String magid) {
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(!internetConnected) {
                    insertEventInDatabase(context, userId, magid, StatisticsEventType.EXIT, null);
                } else {
                    String sessionId = mSessionIdHolder.get(magid);
                    if(sessionId != null) {
                        SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                // The visit is closed only after the EXIT report finishes, so EXIT
                                // is sent while the session id is still valid.
                                closeVisit(magid, userId);
                            }
                        };
                        reportEventToServer(sessionId, StatisticsEventType.EXIT, magid, userId, null, sendTrackingEventListener);
                    }
                }
            };
        });
    }

    /**
     * Offline, the page number is stored as plain decimal text, for example "5". Online, it is
     * sent URL-encoded as "page+5", because URLEncoder turns the space into '+'.
     */
    private void sendMagazinePage(final Context context, final String magid, final String userId, final boolean isPurchased, final int pageNumber) {
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(!internetConnected) {
                    insertEventInDatabase(context, userId, magid, StatisticsEventType.PAGE_VIEW, String.valueOf(pageNumber));
                } else {
                    String sessionId = mSessionIdHolder.get(magid);
                    String encodedValue = "page " + pageNumber;
                    try {
                        encodedValue = URLEncoder.encode(encodedValue, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (sessionId != null) {
                        reportEventToServer(sessionId, StatisticsEventType.PAGE_VIEW, magid, userId, encodedValue, null);
                    } else {
                        // With no session yet, this opens a visit and re-reads the session in the
                        // listener, so the page is sent after MAG_START. magazineOpenedEvent also
                        // resets mLeftPage and mRightPage to -1.
                        SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                String sessionId = mSessionIdHolder.get(magid);
                                if (sessionId != null) {
                                    String encodedValue = "page " + pageNumber;
                                    try {
                                        encodedValue = URLEncoder.encode(encodedValue, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    reportEventToServer(sessionId, StatisticsEventType.PAGE_VIEW, magid, userId, encodedValue, null);
                                }
                            }
                        };
                        magazineOpenedEvent(context, magid, userId, isPurchased, sendTrackingEventListener);
                    }
                }
            }
        });

    }

    /**
     * Either argument may be -1 for "no page". Only pages that differ from the last reported ones
     * are sent. On a single page, the other side is reset, also when the page itself was sent
     * before (as part of a spread), so showing that side next reports it again.
     */
    public void magazinePageOpenedEvent(int leftPage, int rightPage, Context context, String magid, String userId, boolean isPurchased) {
        // we have info about both pages - double page
        if(leftPage != -1 && rightPage != -1) {
            // Example: last reported (2,3) and now (4,5) sends both 4 and 5. Next, (-1,5) sends
            // nothing because 5 matches mRightPage, but it resets mLeftPage. Then (4,5) sends 4
            // again.
            if(mLeftPage != leftPage) {
                sendMagazinePage(context, magid, userId, isPurchased, leftPage);
                mLeftPage = leftPage;
            }
            if(mRightPage != rightPage) {
                sendMagazinePage(context, magid, userId, isPurchased, rightPage);
                mRightPage = rightPage;
            }
        } else if(leftPage != -1) { // single page, open left page
            if(mLeftPage != leftPage) {
                sendMagazinePage(context, magid, userId, isPurchased, leftPage);
                mLeftPage = leftPage;
            }
            // A single left page clears the remembered right side even when no page was sent.
            mRightPage = -1;
        } else if(rightPage != -1) { // single page, open right page
            if(mRightPage != rightPage) {
                sendMagazinePage(context, magid, userId, isPurchased, rightPage);
                mRightPage = rightPage;
            }
            // If both arguments are -1, no branch matches and the remembered pages stay unchanged.
            mLeftPage = -1;
        }
    }

    /**
     * Offline, the video id is stored Base64-encoded, or as "" when it is null. Online, it is sent
     * as given.
     */
    public void magazineVideoStartedEvent(final Context context, final String magid, final String userId, final boolean isPurchased, final String videoId) {
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(!internetConnected) {
                    insertEventInDatabase(context, userId, magid, StatisticsEventType.VIDEO_PLAY, videoId != null ? Base64.encodeToString(videoId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : "");
                } else {
                    String sessionId = mSessionIdHolder.get(magid);
                    if (sessionId != null) {
                        reportEventToServer(sessionId, StatisticsEventType.VIDEO_PLAY, magid, userId, videoId, null);
                    } else {
                        SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                String sessionId = mSessionIdHolder.get(magid);
                                if (sessionId != null) {
                                    reportEventToServer(sessionId, StatisticsEventType.VIDEO_PLAY, magid, userId, videoId, null);
                                }
                            }
                        };
                        magazineOpenedEvent(context, magid, userId, isPurchased, sendTrackingEventListener);
                    }
                }
            }
        });
    }

    /**
     * Builds the payload by plain concatenation with the values unquoted. For example, duration
     * "42" and id "7" give {"b_complete":false,"duration":42,"mediafile_id":7}, so callers must
     * pass text that is valid as a JSON value.
     */
    public void magazineVideoResumedEvent(final Context context, final String magid, final String userId, final boolean isPurchased, String duration, String mediafileId) {
        final String json = "{\"b_complete\":false,\"duration\":" + duration + ",\"mediafile_id\":" + mediafileId + "}";
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(!internetConnected) {
                    // Offline rows hold the JSON Base64-encoded, while the online report below
                    // sends it raw.
                    insertEventInDatabase(context, userId, magid, StatisticsEventType.VIDEO_STARTFROM, Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                } else {
                    String sessionId = mSessionIdHolder.get(magid);
                    if (sessionId != null) {
                        reportEventToServer(sessionId, StatisticsEventType.VIDEO_STARTFROM, magid, userId, json, null);
                    } else {
                        SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                String sessionId = mSessionIdHolder.get(magid);
                                if (sessionId != null) {
                                    reportEventToServer(sessionId, StatisticsEventType.VIDEO_STARTFROM, magid, userId, json, null);
                                }
                            }
                        };
                        magazineOpenedEvent(context, magid, userId, isPurchased, sendTrackingEventListener);
                    }
                }
            }
        });

    }

    /**
     * Same payload as magazineVideoResumedEvent except that isCompleted is inserted raw, so it
     * must be "true" or "false" for valid JSON.
     */
    public void magazineVideoStoppedEvent(final Context context, final String magid, final String userId, final boolean isPurchased, String isCompleted, String duration, String mediafileId) {
        final String json = "{\"b_complete\":" + isCompleted + ",\"duration\":" + duration + ",\"mediafile_id\":" + mediafileId + "}";
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(!internetConnected) {
                    insertEventInDatabase(context, userId, magid, StatisticsEventType.VIDEO_STOP, Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                } else {
                    String sessionId = mSessionIdHolder.get(magid);
                    if (sessionId != null) {
                        reportEventToServer(sessionId, StatisticsEventType.VIDEO_STOP, magid, userId, json, null);
                    } else {
                        SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                String sessionId = mSessionIdHolder.get(magid);
                                if (sessionId != null) {
                                    reportEventToServer(sessionId, StatisticsEventType.VIDEO_STOP, magid, userId, json, null);
                                }
                            }
                        };
                        magazineOpenedEvent(context, magid, userId, isPurchased, sendTrackingEventListener);
                    }
                }
            }
        });

    }

    /**
     * Only acts when online. When offline, the click is neither sent nor stored.
     */
    public void magazineLinkOpenedEvent(final Context context, final String magid, final String userId, final boolean isPurchased, final String url) {
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(internetConnected) {
                    String sessionId = mSessionIdHolder.get(magid);
                    if (sessionId != null) {
                        reportEventToServer(sessionId, StatisticsEventType.LINK_CLICK, magid, userId, url, null);
                    } else {
                        SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                String sessionId = mSessionIdHolder.get(magid);
                                if (sessionId != null) {
                                    reportEventToServer(sessionId, StatisticsEventType.LINK_CLICK, magid, userId, url, null);
                                }
                            }
                        };
                        magazineOpenedEvent(context, magid, userId, isPurchased, sendTrackingEventListener);
                    }
                }
            };
        });
    }

    /**
     * Without a session, this opens a visit directly with isPurchased false, so mvm is "bought" if
     * a purchase row exists and "open" otherwise. It sends MAG_DOWNLOAD with "1" and then closes
     * the visit. This path sends no MAG_START and starts no keep-alive.
     */
    public void magazineDownloadedEvent(final Context context, final String magid, final String userId) {
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(internetConnected) {
                    String sessionId = mSessionIdHolder.get(magid);
                    if (sessionId != null) {
                        // An existing session is reused and left open after the download report.
                        reportEventToServer(sessionId, StatisticsEventType.MAG_DOWNLOAD, magid, userId, "1", null);
                    } else {
                        final VisitRequest request = getVisitRequest(context, magid, userId, false);
                        final SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                closeVisit(magid, userId);
                            }
                        };
                        request.setVisitRequestListener(new VisitRequest.VisitRequestListener() {
                            @Override
                            public void onVisitRequestFinished(VisitResponseObject vro) {
                                if (vro != null) {
                                    // keep track of sessionId
                                    mSessionIdHolder.put(magid, vro.getSessionId());
                                    reportEventToServer(vro.getSessionId(), StatisticsEventType.MAG_DOWNLOAD, magid, userId, "1", sendTrackingEventListener);
                                }
                            }
                        });
                        request.executeOnThreadPool();
                    }
                }
            }
        });

    }

    /**
     * Like magazineDownloadedEvent, but the visit is opened with isPurchased true, giving mvm
     * "bought" or "teaser". The price id is the event payload, and a visit opened here is closed
     * once BUY has been reported.
     */
    public void magazineBuyEvent(final Context context, final String magid, final String userId, final String priceID) {
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean internetConnected) {
                if(internetConnected) {
                    String sessionId = mSessionIdHolder.get(magid);
                    if (sessionId != null) {
                        reportEventToServer(sessionId, StatisticsEventType.BUY, magid, userId, priceID, null);
                    } else {
                        final VisitRequest request = getVisitRequest(context, magid, userId, true);
                        final SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener = new SendTrackingEvent.SendTrackingEventListener() {
                            @Override
                            public void onSendTrackingEventFinished() {
                                closeVisit(magid, userId);
                            }
                        };
                        request.setVisitRequestListener(new VisitRequest.VisitRequestListener() {
                            @Override
                            public void onVisitRequestFinished(VisitResponseObject vro) {
                                if (vro != null) {
                                    // keep track of sessionId
                                    mSessionIdHolder.put(magid, vro.getSessionId());
                                    reportEventToServer(vro.getSessionId(), StatisticsEventType.BUY, magid, userId, priceID, sendTrackingEventListener);
                                }
                            }
                        });
                        request.executeOnThreadPool();
                    }
                }
            };
        });
    }

    /**
     * Client, client version, os and mvm come from helpers that URL-encode them. The OS version
     * and the width-by-height resolution are set unencoded here.
     */
    private VisitRequest getVisitRequest(Context context, String magid, String userId, boolean isPurchased) {
        VisitRequest request = new VisitRequest();
        request.setMagid(magid);
        request.setUid(userId);
        request.setMvm(getMagazineType(context, magid, isPurchased));
        request.setClient(getClient(context));
        request.setClientVersion(getClientVersion(context));
        request.setDevice("Android");
        request.setOs(getDeviceOs());
        request.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        request.setResolution(Util.getScreenWidth(context, false) + "x" + Util.getScreenHeight(context, false));
        return request;
    }

    /**
     * Returns the URL-encoded app name from resources, or "" if encoding fails.
     */
    private String getClient(Context context) {
        try {
            return URLEncoder.encode(context.getString(R.string.app_name), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the URL-encoded versionName of this package, or "" when the package lookup or the
     * encoding throws.
     */
    private String getClientVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return URLEncoder.encode(pInfo.versionName, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The purchase is looked up for the active user from DatabaseFacade, not for the userId of the
     * event.
     */
    private String getMagazineType(Context context, String magid, boolean isPurchased) {
        String retVal;
        context.getSharedPreferences("MyDataDocument", 0);
        Purchase purchase = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(context)
                .select(DatabaseFacade.getActiveUserID(context), magid);
        // With a purchase row the result is "bought" whatever isPurchased says. Without a row,
        // isPurchased false gives "open" and true gives "teaser".
        if(!isPurchased && purchase == null) {
            retVal = "open";
        } else if(purchase != null) {
            retVal = "bought";
        } else {
            retVal = "teaser";
        }
        try {
            // All three values are plain lowercase letters, so encoding leaves them unchanged.
            retVal = URLEncoder.encode(retVal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Always yields "Android", since URL-encoding does not change it.
     */
    private String getDeviceOs() {
        String retVal = "Android";
        try {
            retVal = URLEncoder.encode(retVal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Gives width "x" height in pixels, for example "1080x1920", URL-encoded. It returns "" only
     * if encoding throws.
     */
    private String getDeviceResolution(Context context) {
        String retVal = "";
        try {
            retVal = URLEncoder.encode(Util.getScreenWidth(context, false) + "x" + Util.getScreenHeight(context, false), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Does nothing without an ongoing session. Removing the entry means later events for this
     * magid open a new visit. The keep-alive loop ends at its next run if this was the last
     * session.
     */
    public void closeVisit(String magid, String userId) {
        String sessionId = mSessionIdHolder.get(magid);
        if(sessionId != null) { // do a server request only if we have an ongoing session
            // send request to server
            CloseRequest closeRequest = new CloseRequest();
            // The close request receives the session id looked up above, before the map entry is
            // removed.
            closeRequest.executeOnThreadPool(sessionId);
            // remove the session object from the local sessionId holder
            mSessionIdHolder.remove(magid);
        }
    }

    /**
     * Properties are passed through unchanged; any encoding is done by the callers. The listener
     * is attached only when one is given.
     */
    private void reportEventToServer(String sessionId, StatisticsEventType eventType, String magid, String userId, String properties, SendTrackingEvent.SendTrackingEventListener sendTrackingEventListener) {
        SendTrackingEvent request = new SendTrackingEvent();
        if(sendTrackingEventListener != null) {
            request.setSendTrackingEventListener(sendTrackingEventListener);
        }
        request.executeOnThreadPool(sessionId, eventType, properties);
    }

    /**
     * Issues one keep-alive request per call for the given session id. The keep-alive loop calls
     * this for each stored session.
     */
    public void keepSessionOpen(String sessionId) {
        KeepSessionAlive keepSessionAlive = new KeepSessionAlive();
        keepSessionAlive.executeOnThreadPool(sessionId);
    }
}
