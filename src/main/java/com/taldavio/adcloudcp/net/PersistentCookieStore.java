/*
 * A java.net CookieStore that keeps cookies in an in-memory map and in SharedPreferences at the
 * same time. Each cookie is stored under "cookie_" plus the key "name|domain|path". The
 * constructor loads the saved cookies and drops any that are expired or unreadable. add and remove
 * write through to the preferences immediately. The read methods (get, getCookies, getURIs) first
 * purge expired entries and then return fresh copies, so callers never hold the stored objects.
 * All public methods are synchronized on the store.
 */
package com.taldavio.adcloudcp.net;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化的 CookieStore：cookie 同时保存在内存和 SharedPreferences 中，
 * 所以登录得到的 JSESSIONID 在应用重启后仍然有效。removeAll 把两处一起清空。
 * 每个 cookie 以 JSON（name、value、domain、path、过期时间、version 等字段）存为一项。
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_KEY_PREFIX = "cookie_";

    private final SharedPreferences cookiePrefs;
    /** key（name|domain|path）→ 保存的 cookie */
    private final Map<String, StoredCookie> cookies = new LinkedHashMap<String, StoredCookie>();

    public PersistentCookieStore(Context context) {
        // MODE_PRIVATE limits the file to this app. The preference file holds only cookie entries,
        // but the "cookie_" prefix check still guards against any other keys.
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // 读出上次保存的 cookie，过期的顺便删掉
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Entries without the prefix, or whose value is not a String, are left untouched
            // rather than deleted.
            if (!entry.getKey().startsWith(COOKIE_KEY_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            StoredCookie stored = decode((String) entry.getValue());
            if (stored == null || stored.isExpired()) {
                editor.remove(entry.getKey());
            } else {
                // The map key is the preference key with the prefix removed. For example,
                // "cookie_jsessionid||/" becomes "jsessionid||/".
                cookies.put(entry.getKey().substring(COOKIE_KEY_PREFIX.length()), stored);
            }
        }
        // All removals found during loading are applied at once and asynchronously. The in-memory
        // map is already correct even before the apply finishes.
        editor.apply();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        // The key is computed before the max-age check, because a deletion must locate the same
        // entry that an earlier add created.
        String key = keyOf(cookie);
        // max-age 为 0 表示服务器要求删除该 cookie
        if (cookie.getMaxAge() == 0) {
            if (cookies.remove(key) != null) {
                cookiePrefs.edit().remove(COOKIE_KEY_PREFIX + key).apply();
            }
            return;
        }
        // Only the scheme and host of the request are kept. A null uri is allowed and stores a
        // cookie with no origin, which get can then match only by domain.
        StoredCookie stored = new StoredCookie(uri == null ? null : originOf(uri), cookie);
        cookies.put(key, stored);
        // An add with the same name, domain and path overwrites both the map entry and the
        // preference value. Map insertion order is kept, because LinkedHashMap does not move a key
        // that already exists.
        cookiePrefs.edit().putString(COOKIE_KEY_PREFIX + key, encode(stored)).apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        // Expired cookies are purged before matching, so an expired cookie is never sent and its
        // preference entry is removed too.
        removeExpired();
        String host = uri.getHost();
        String path = uri.getPath();
        // An empty path is treated as "/", so a cookie with path "/" still matches a request for
        // the bare host.
        if (path == null || path.length() == 0) {
            path = "/";
        }
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (StoredCookie stored : cookies.values()) {
            if (hostMatches(stored, host) && pathMatches(stored.cookie.getPath(), path)) {
                // Copies are returned with max-age recomputed from the stored expiry, not the
                // cookie's original max-age.
                result.add(stored.toHttpCookie());
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        removeExpired();
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (StoredCookie stored : cookies.values()) {
            result.add(stored.toHttpCookie());
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        removeExpired();
        List<URI> result = new ArrayList<URI>();
        for (StoredCookie stored : cookies.values()) {
            // Several cookies share an origin, so duplicates are removed with a linear contains
            // check.
            if (stored.uri != null && !result.contains(stored.uri)) {
                result.add(stored.uri);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        String key = keyOf(cookie);
        StoredCookie stored = cookies.get(key);
        // If uri is null, or the cookie has no stored origin, the origin check is skipped and the
        // cookie is removed by key alone. Otherwise both origins must be equal.
        if (stored == null || (uri != null && stored.uri != null && !stored.uri.equals(originOf(uri)))) {
            return false;
        }
        cookies.remove(key);
        cookiePrefs.edit().remove(COOKIE_KEY_PREFIX + key).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        // The result is true if either the map or the preference file held cookies. A cookie that
        // exists only on disk still counts.
        boolean hadCookies = !cookies.isEmpty();
        cookies.clear();
        SharedPreferences.Editor editor = cookiePrefs.edit();
        // getAll returns a snapshot, so removing keys through the editor while iterating over it
        // does not break the loop.
        for (String key : cookiePrefs.getAll().keySet()) {
            if (key.startsWith(COOKIE_KEY_PREFIX)) {
                editor.remove(key);
                hadCookies = true;
            }
        }
        editor.apply();
        return hadCookies;
    }

    private void removeExpired() {
        // The editor is created only when something has actually expired, so the common case
        // writes nothing.
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, StoredCookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, StoredCookie> entry = it.next();
            if (entry.getValue().isExpired()) {
                it.remove();
                if (editor == null) {
                    editor = cookiePrefs.edit();
                }
                editor.remove(COOKIE_KEY_PREFIX + entry.getKey());
            }
        }
        if (editor != null) {
            editor.apply();
        }
    }

    /** 同名 cookie 以 name、domain、path 区分（与 HttpCookie.equals 一致） */
    private static String keyOf(HttpCookie cookie) {
        // The name and domain are lowercased but the path is not. For example, name JSESSIONID
        // with no domain and path "/" gives the key "jsessionid||/".
        String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase();
        String path = cookie.getPath() == null ? "" : cookie.getPath();
        return cookie.getName().toLowerCase() + "|" + domain + "|" + path;
    }

    /** 只保留 scheme 和 host，作为 cookie 所属的 URI */
    private static URI originOf(URI uri) {
        try {
            // A missing scheme defaults to http. Port, path and query are dropped, so requests to
            // different paths on the same host share one origin.
            return new URI(uri.getScheme() == null ? "http" : uri.getScheme(), uri.getHost(), null, null);
        } catch (URISyntaxException e) {
            // If the scheme and host cannot form a URI, the full original uri is kept as the
            // origin. It will then only equal another uri that is identical.
            return uri;
        }
    }

    private static boolean hostMatches(StoredCookie stored, String host) {
        if (host == null) {
            return false;
        }
        // The first match is the exact request host the cookie came from, even when the cookie has
        // no domain attribute.
        if (stored.uri != null && host.equalsIgnoreCase(stored.uri.getHost())) {
            return true;
        }
        String domain = stored.cookie.getDomain();
        if (domain == null) {
            return false;
        }
        // A cookie with no domain that came from a different host never matches. A domain cookie
        // is matched by HttpCookie.domainMatches or, for the cases below, by a plain suffix rule.
        if (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host)) {
            return true;
        }
        String lowerHost = host.toLowerCase();
        String lowerDomain = domain.toLowerCase();
        if (lowerDomain.startsWith(".")) {
            // 旧式（version 0）cookie：".example.com" 也匹配 example.com 及其任意子域名
            return lowerHost.endsWith(lowerDomain) || lowerHost.equals(lowerDomain.substring(1));
        }
        // CookieManager 给不含点的主机名（如 localhost）补上 ".local" 作为 domain
        return lowerHost.indexOf('.') == -1 && lowerDomain.equals(lowerHost + ".local");
    }

    private static boolean pathMatches(String cookiePath, String path) {
        // A missing or empty cookie path matches every request. Otherwise the match is a plain
        // string prefix, so "/a" matches "/a/b".
        return cookiePath == null || cookiePath.length() == 0 || path.startsWith(cookiePath);
    }

    private static String encode(StoredCookie stored) {
        JSONObject json = new JSONObject();
        try {
            HttpCookie cookie = stored.cookie;
            // org.json's put with a null value removes the key. So a null uri, domain, path or
            // portlist is left out, and decode's has checks restore it as null.
            json.put("uri", stored.uri == null ? null : stored.uri.toString());
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("expiry", stored.expiry);
            json.put("version", cookie.getVersion());
            json.put("secure", cookie.getSecure());
            json.put("httpOnly", cookie.isHttpOnly());
            json.put("portlist", cookie.getPortlist());
        } catch (JSONException e) {
            // JSONException here can only come from a non-finite number, which none of these
            // fields are. It is rethrown unchecked so that add's signature stays unchanged.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static StoredCookie decode(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing value becomes the empty string. A missing or invalid name throws, and
            // decode then returns null, which the constructor treats as a reason to delete the
            // entry.
            HttpCookie cookie = new HttpCookie(json.getString("name"), json.optString("value", ""));
            if (json.has("domain")) {
                cookie.setDomain(json.getString("domain"));
            }
            if (json.has("path")) {
                cookie.setPath(json.getString("path"));
            }
            cookie.setVersion(json.optInt("version", 0));
            cookie.setSecure(json.optBoolean("secure", false));
            cookie.setHttpOnly(json.optBoolean("httpOnly", false));
            if (json.has("portlist")) {
                cookie.setPortlist(json.getString("portlist"));
            }
            URI uri = json.has("uri") ? new URI(json.getString("uri")) : null;
            // A saved entry without an expiry is loaded as a session cookie (-1), so it survives
            // restarts.
            return new StoredCookie(uri, cookie, json.optLong("expiry", -1));
        } catch (JSONException e) {
            return null;
        } catch (URISyntaxException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 一条保存的 cookie。expiry 是绝对过期时间（毫秒），-1 表示会话 cookie：
     * 会话 cookie 也要保存下来，否则重启后 JSESSIONID 就丢了。
     */
    private static class StoredCookie {
        final URI uri;
        final HttpCookie cookie;
        final long expiry;

        StoredCookie(URI uri, HttpCookie cookie) {
            // A negative max-age marks a session cookie with the sentinel -1. Otherwise the expiry
            // is absolute. For example, max-age 3600 gives now plus 3,600,000 ms. The
            // multiplication is done in long arithmetic.
            this(uri, cookie, cookie.getMaxAge() < 0 ? -1
                    : System.currentTimeMillis() + cookie.getMaxAge() * 1000L);
        }

        StoredCookie(URI uri, HttpCookie cookie, long expiry) {
            this.uri = uri;
            this.cookie = cookie;
            this.expiry = expiry;
        }

        boolean isExpired() {
            // The expiry moment itself already counts as expired, and the sentinel -1 never
            // expires.
            return expiry != -1 && System.currentTimeMillis() >= expiry;
        }

        /** 返回一份新建的拷贝（创建时间为现在），max-age 为剩余的秒数 */
        HttpCookie toHttpCookie() {
            HttpCookie copy = new HttpCookie(cookie.getName(), cookie.getValue());
            copy.setDomain(cookie.getDomain());
            copy.setPath(cookie.getPath());
            copy.setVersion(cookie.getVersion());
            copy.setSecure(cookie.getSecure());
            copy.setHttpOnly(cookie.isHttpOnly());
            copy.setPortlist(cookie.getPortlist());
            if (expiry == -1) {
                copy.setMaxAge(-1);
            } else {
                // The remaining time is rounded down to whole seconds and never goes below 0. For
                // example, 90,500 ms left gives max-age 90.
                copy.setMaxAge(Math.max(0, (expiry - System.currentTimeMillis()) / 1000L));
            }
            return copy;
        }
    }
}
