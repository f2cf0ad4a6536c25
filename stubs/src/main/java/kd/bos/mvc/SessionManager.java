// Stand-in for the platform's SessionManager: the open pages (views and show parameters) of the current user session, by page id.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {
    /** Global session id -> its session. */
    private static final Map<String, SessionManager> SESSIONS = new ConcurrentHashMap<>();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();
    private final Map<String, FormShowParameter> parameters = new ConcurrentHashMap<>();

    /** The session of the current request context. */
    public static SessionManager getCurrent() {
        String sessionId = RequestContext.get().getGlobalSessionId();
        return SESSIONS.computeIfAbsent(sessionId == null ? "" : sessionId, k -> new SessionManager());
    }

    /** The open view of a page (its plug-ins are not run), or null. */
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** The show parameter a page was opened with, or null. */
    public FormShowParameter getFormShowParameter(String pageId) {
        return pageId == null ? null : parameters.get(pageId);
    }

    /** Registers an open view under its page id. */
    public void put(IFormView view) {
        views.put(view.getPageId(), view);
        putFormShowParameter(view.getFormShowParameter());
    }

    /** Registers the show parameter of a page being opened. */
    public void putFormShowParameter(FormShowParameter parameter) {
        parameters.put(parameter.getPageId(), parameter);
    }

    /** Forgets a closed page. */
    public void remove(String pageId) {
        views.remove(pageId);
        parameters.remove(pageId);
    }
}
