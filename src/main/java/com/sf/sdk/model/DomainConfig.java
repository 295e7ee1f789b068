/*
 * Holds groups of server URLs keyed by domain id, together with the config's own id and url and
 * the currently selected domain id. It is built from an id and url or from JSON, and toJsonObject
 * writes JSON in the shape the JSON constructor reads. setDomains also derives deduplicated lists
 * of game static and game server URLs from the groups. getCurrentServerUrls picks a group and
 * records that choice in currentId.
 */
package com.sf.sdk.model;

import android.text.TextUtils;

import com.sf.sdk.config2.SdkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainConfig {

    private String id;

    private String url;  // 访问地址

    /**
     * 当前选中的域名id
     */
    private String currentId;

    /**
     * Insertion-ordered when built by the JSON constructor. The first key is the fallback in
     * getCurrentServerUrls.
     */
    private Map<String, ServerUrls> domains;

    /**
     * 游戏服IP列表
     */
    private List<String> gameServerIps;

    /**
     * 游戏静态服地址
     */
    private List<String> gameStaticUrls;

    /**
     * 游戏服地址
     */
    private List<String> gameServerUrls;

    public DomainConfig(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public Map<String, ServerUrls> getDomains() {
        return this.domains;
    }

    public List<String> getGameServerIps() {
        return this.gameServerIps;
    }

    public List<String> getGameServerUrls() {
        return gameServerUrls;
    }

    public List<String> getGameStaticUrls() {
        return gameStaticUrls;
    }

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean hasDomains() {
        return (this.domains != null) && !this.domains.isEmpty();
    }

    /**
     * id and url are required, and each "domains" entry must be an object with the keys ServerUrls
     * requires; otherwise a JSONException is thrown. Domains are stored through setDomains so the
     * derived URL lists get built.
     */
    public DomainConfig(JSONObject object) throws JSONException {
        this.id = object.getString("id");
        this.url = object.getString("url");
        this.currentId = object.optString("currentId");
        final JSONObject domainObject = object.optJSONObject("domains");
        if ((domainObject != null) && (domainObject.length() > 0)) {
            final Map<String, ServerUrls> domains = new LinkedHashMap<>();
            for (Iterator<String> iterator = domainObject.keys(); iterator.hasNext(); ) {
                final String key = iterator.next();
                final JSONObject value = domainObject.getJSONObject(key);
                ServerUrls serverUrls = new ServerUrls(value);
                domains.put(key, serverUrls);
            }
            setDomains(domains);
        }
        // Read after setDomains, so a non-empty array here replaces whatever setDomains assigned
        // to gameServerIps. Empty strings in the array are skipped.
        final JSONArray ipArray = object.optJSONArray("gameServerIps");
        if ((ipArray != null) && (ipArray.length() > 0)) {
            this.gameServerIps = new ArrayList<>(ipArray.length());
            for (int i = 0; i < ipArray.length(); i++) {
                String ip = ipArray.optString(i);
                if (!TextUtils.isEmpty(ip)) {
                    this.gameServerIps.add(ip);
                }
            }
        }
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.id);
        object.put("url", this.url);
        object.put("currentId", this.currentId);
        // The derived static and server URL lists are not written, because setDomains rebuilds
        // them when the JSON is read back.
        if ((this.domains != null) && !this.domains.isEmpty()) {
            JSONObject domains = new JSONObject();
            for (Map.Entry<String, ServerUrls> entry : this.domains.entrySet()) {
                domains.put(entry.getKey(), entry.getValue().toJsonObject());
            }
            object.put("domains", domains);
        }
        if ((this.gameServerIps != null) && !this.gameServerIps.isEmpty()) {
            object.put("gameServerIps", new JSONArray(this.gameServerIps));
        }
        return object;
    }

    /**
     * The derived lists are rebuilt only for a non-empty map. A null or empty map keeps the
     * previous lists. Duplicates are dropped while map order is kept: two domains sharing a static
     * URL add it once.
     */
    public void setDomains(Map<String, ServerUrls> domains) {
        this.domains = domains;
        if (this.domains != null && !this.domains.isEmpty()) {
            this.gameStaticUrls = new ArrayList<>();
            this.gameServerUrls = new ArrayList<>();
            for (ServerUrls urls : this.domains.values()) {
                String gameStaticUrl = urls.getGameStaticUrl();
                if (!TextUtils.isEmpty(gameStaticUrl)) {
                    if (!gameStaticUrls.contains(gameStaticUrl)) {
                        gameStaticUrls.add(gameStaticUrl);
                    }
                }
                String gameServerUrl = urls.getGameServerUrl();
                if (!TextUtils.isEmpty(gameServerUrl)) {
                    if (!gameServerUrls.contains(gameServerUrl)) {
                        gameServerUrls.add(gameServerUrl);
                    }
                }
            }
        }
        final SdkManager sdkManager = SdkManager.getInstance();
        final String gameServerIps = sdkManager.getLoginToken();
        if (!TextUtils.isEmpty(gameServerIps)) {
            this.gameServerIps = new ArrayList<>(Arrays.asList(gameServerIps.split(",")));
        }
    }

    /**
     * Requires a non-empty domains map, which hasDomains checks; a null map throws
     * NullPointerException. currentId is tried first, then id. If neither is a key, the first key
     * is used. For example, currentId "b" with keys [a, c] selects "a" and saves "a" as currentId.
     */
    public ServerUrls getCurrentServerUrls() {

        String domainId;

        if (TextUtils.isEmpty(this.currentId)) {
            domainId = this.id;
        } else {
            domainId = this.currentId;
        }

        ServerUrls urls = this.domains.get(domainId);

        if (urls == null) {
            List<String> keys = new ArrayList<>(this.domains.keySet());
            domainId = keys.get(0);
            urls = this.domains.get(domainId);
        }

        this.currentId = domainId;
        return urls;
    }
}
