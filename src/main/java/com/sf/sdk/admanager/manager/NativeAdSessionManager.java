package com.sf.sdk.admanager.manager;

import com.sf.sdk.admanager.session.NativeAdSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the native ad sessions waiting to be shown or being shown, by session id.
 */
public final class NativeAdSessionManager {

    private static final NativeAdSessionManager INSTANCE = new NativeAdSessionManager();

    private final Map<String, NativeAdSession> sessions = new ConcurrentHashMap<>();

    private NativeAdSessionManager() {
    }

    public static NativeAdSessionManager getInstance() {
        return INSTANCE;
    }

    public void addSession(NativeAdSession session) {
        sessions.put(session.getSessionId(), session);
    }

    /**
     * @return the session, or null if the id is null or unknown
     */
    public NativeAdSession getSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public void removeSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }
}
