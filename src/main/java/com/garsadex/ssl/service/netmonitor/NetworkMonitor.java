/*
 * Keeps a single shared instance that listens for connectivity and Wi-Fi state broadcasts and
 * stores route-selection results as one JSON string in private SharedPreferences. The JSON has a
 * top-level Host and a WiFi and a Mobile block, and each block holds Line, Info, Candidate and
 * Time. startMonitor must run first, because it sets the context and creates the receiver. Until
 * then, preference reads return "", writes are dropped and listener registrations do nothing.
 * isNeedSelectLine reads the cache through checkCacheValid, getCacheHostInfo and
 * checkNetworkChanged to decide whether a new route must be chosen; updateCacheNetworkInfo writes
 * the result back.
 */
package com.garsadex.ssl.service.netmonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.utils.logger.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    /**
     * 默认缓存1天有效
     */
    private static final long CACHE_VALID_PERIOD = 24 * 60 * 60 * 1000L;
    /**
     * All cache data lives in this one preference file, which is why clearSelectLineCache can
     * clear the whole file.
     */
    private static final String PREFERENCE_NAME = "com.network.prefs";

    /**
     * The single key under which the whole cache JSON is stored and replaced as one string.
     */
    private static final String kEY_NETWORK_CACHE_INFO = "key.NETWORK_CACHE_INFO";

    /**
     * Both prefixes are matched case-sensitively; a url without either one is treated as a bare
     * host[:port] and gets the http prefix added before parsing.
     */
    private static final String PROTO_HTTP_HEAD = "http://";
    private static final String PROTO_HTTPS_HEAD = "https://";

    /**
     * Stays null until startMonitor or stopMonitor sets it; every preference and network query is
     * gated on it through isAppContextValid.
     */
    private Context mAppContext;
    /**
     * Non-null only between startMonitor and stopMonitor; all four listener register and
     * unregister methods do nothing while it is null.
     */
    private NetworkMonitorReceiver mNetworkMonitorReceiver = null;

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that single construction thread-safe.
     */
    private static class SingletonHolder {
        private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    public static final NetworkMonitor getInstance() {
        return NetworkMonitor.SingletonHolder.INSTANCE;
    }

    private NetworkMonitor() {

    }

    /**
     * Start Network Monitor Receiver
     * <p>
     * 开启网络状态监听，注册对应的监听回调
     *
     * @param context Application Context
     */
    public void startMonitor(Context context) {
        // Stores the application context so the long-lived singleton does not keep the caller's
        // context.
        mAppContext = context.getApplicationContext();
        // A repeated startMonitor updates the context but does not register a second receiver.
        if (mNetworkMonitorReceiver == null) {
            mNetworkMonitorReceiver = new NetworkMonitorReceiver();
            IntentFilter INTENT_FILTER = new IntentFilter();
            INTENT_FILTER.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            INTENT_FILTER.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mAppContext.registerReceiver(mNetworkMonitorReceiver, INTENT_FILTER);
        }
    }


    /**
     * Stop Network Monitor Receiver
     * <p>
     * 解绑相关监听
     */
    public void stopMonitor(Context context) {
        // Unregisters through the application context, the same context the receiver was
        // registered on.
        mAppContext = context.getApplicationContext();
        if (mNetworkMonitorReceiver != null) {
            mAppContext.unregisterReceiver(mNetworkMonitorReceiver);
            // Clearing the field lets a later startMonitor register a new receiver and turns
            // listener registration into a no-op until then.
            mNetworkMonitorReceiver = null;
        }
    }

    private boolean isAppContextValid() {
        boolean ret = true;
        if (mAppContext == null) {
            Log.debug(TAG, "App Context is invalid.");
            ret = false;
        }
        return ret;
    }

    /**
     * 注册网络监听回调
     *
     * @param listener network listener
     */
    public void registerNetworkMonitor(NetworkListener listener) {
        // Both checks return quietly, so a listener registered before startMonitor is not kept and
        // will never be called.
        if (listener == null) {
            Log.error(TAG, "Register network monitor fail, NetworkListener is null");
            return;
        }
        if (mNetworkMonitorReceiver == null) {
            return;
        }
        mNetworkMonitorReceiver.registerNetworkMonitorListener(listener);
    }


    /**
     * 解注册网络监听回调
     *
     * @param listener network listener
     */
    public void unRegisterNetworkMonitor(NetworkListener listener) {
        if (listener == null) {
            Log.error(TAG, "Unregister network monitor fail, NetworkListener is null");
            return;
        }
        if (mNetworkMonitorReceiver == null) {
            return;
        }
        mNetworkMonitorReceiver.unRegisterNetworkMonitorListener(listener);
    }

    /**
     * 注册网络状态变化监听
     *
     * @param listener wifi 状态变化监听
     */
    public void registerWiFiStateListener(WiFiStateListener listener) {
        if (null == listener) {
            Log.error(TAG, "Register wifi change listener fail, WiFiStateListener is null");
            return;
        }
        if (mNetworkMonitorReceiver == null) {
            return;
        }
        mNetworkMonitorReceiver.registerWiFiStateListener(listener);
    }


    /**
     * 解注册网络状态变化监听
     *
     * @param listener wifi 状态变化监听
     */
    public void unRegisterWiFiStateListener(WiFiStateListener listener) {
        if (null == listener) {
            Log.error(TAG, "Unregister wifi change listener fail, WiFiStateListener is null");
            return;
        }
        if (mNetworkMonitorReceiver == null) {
            return;
        }
        mNetworkMonitorReceiver.unRegisterWiFiStateListener(listener);
    }


    /**
     * 更新网络缓存信息
     *
     * @param json json string
     */
    private void updateCacheNetworkInfo(String json) {
        putStringValue(kEY_NETWORK_CACHE_INFO, json);
    }

    /**
     * 获取所有缓存的网络信息
     *
     * @return json string
     */
    private String getCacheNetworkInfo() {
        return getStringValue(kEY_NETWORK_CACHE_INFO);
    }

    /**
     * 获取指定类型的网络信息
     *
     * @param type network type
     * @return json string
     */
    protected String getCacheNetworkInfo(int type) {
        // Only the Info field of the block for the given type is returned; any type other than
        // mobile or Wi-Fi yields "".
        String info = "";
        String jsonString = getCacheNetworkInfo();
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                JSONObject mobileObject = JsonUtils.getJSONObject(jsonString, "Mobile");
                info = JsonUtils.getString(mobileObject, "Info", "");
                break;
            case ConnectivityManager.TYPE_WIFI:
                JSONObject wifiObject = JsonUtils.getJSONObject(jsonString, "WiFi");
                info = JsonUtils.getString(wifiObject, "Info", "");
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * 获取缓存的VPN Host信息
     *
     * @return VPN Host
     */
    public String getCacheHostInfo() {
        // Host is stored as host or host:port, in the form built by updateCacheNetworkInfo.
        String jsonString = getCacheNetworkInfo();
        return JsonUtils.getString(jsonString, "Host", "");
    }

    /**
     * 更新网络缓存
     *
     * @param url              VPN Host信息
     * @param lineResult       选路结果
     * @param networkBeanInfos 网络信息
     */
    public void updateCacheNetworkInfo(String url, LineResult lineResult, NetworkBean networkBeanInfos) {
        // Rejected input leaves the stored cache unchanged.
        if (TextUtils.isEmpty(url) || null == lineResult || null == networkBeanInfos) {
            Log.error(TAG, "select result is error");
            return;
        }
        // 优先获取已经缓存的VPN Host，解析获得缓存JSON数据保存IP、端口到对应的属性
        NetworkCacheInfo networkCacheInfo;
        // Read-modify-write: the existing cache is parsed first so the block of the other network
        // type survives, and only Host and the current type's block are replaced.
        String jsonStr = getCacheNetworkInfo();
        networkCacheInfo = fromJson(jsonStr);
        String host = getHostFromUrl(url);
        int port = getPortFromUrl(url);
        if (port != -1) {
            host = String.format(Locale.getDefault(), "%s:%s", host, port);
            networkCacheInfo.setHost(host);
        } else {
            networkCacheInfo.setHost(host);
        }

        // 解析选路信息与缓存的网络信息生成JSON字符串
        String line = String.format(Locale.getDefault(), "%s;%s", lineResult.selectUrl, lineResult.vpnAddress);
        String networkInfo = networkBeanInfos.networkInfo;
        // Epoch milliseconds as text, later parsed by checkCacheValid to test expiry.
        String time = String.valueOf(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        String[] cache = lineResult.candidate;
        // Joins candidates with ';' without a trailing separator: {"a","b","c"} becomes "a;b;c",
        // and an empty array becomes "".
        for (int index = 0; index < cache.length; index++) {
            if (index < cache.length - 1) {
                builder.append(cache[index]).append(";");
            } else {
                builder.append(cache[index]);
            }
        }
        String candidate = builder.toString();
        Log.info(TAG, "Candidates:" + Arrays.toString(cache));

        // 更新缓存信息
        NetworkCacheInfo.InfoBlock infoBlock = new NetworkCacheInfo.InfoBlock(line, networkInfo, candidate, time);
        // For any other network type the method returns before writing, so the new Host is not
        // saved either.
        if (ConnectivityManager.TYPE_WIFI == networkBeanInfos.networkType) {
            networkCacheInfo.setWifiInfo(infoBlock);
        } else if (ConnectivityManager.TYPE_MOBILE == networkBeanInfos.networkType) {
            networkCacheInfo.setMobileInfo(infoBlock);
        } else {
            Log.error(TAG, "Wrong network type!");
            return;
        }
        Log.info(TAG, "Update New cache json:" + toJson(networkCacheInfo));
        // The JSON is written with a synchronous commit, so later reads in this class see the new
        // value.
        updateCacheNetworkInfo(toJson(networkCacheInfo));
    }

    /**
     * 获取当前网络的缓存选路结果
     *
     * @param type network type
     * @return VPN url
     */
    public String getCacheSelectLine(int type) {
        String json = getCacheNetworkInfo();
        // Returns the first part only when the line splits into at least two parts. For example,
        // "u;addr" gives "u", while "u;" splits to {"u"} because Java drops trailing empty
        // strings, so it gives "".
        if (type == ConnectivityManager.TYPE_MOBILE) {
            JSONObject mobileObject = JsonUtils.getJSONObject(json, "Mobile");
            String mobileSelectLine = JsonUtils.getString(mobileObject, "Line", "");
            if (!TextUtils.isEmpty(mobileSelectLine)) {
                String[] split = mobileSelectLine.split(";");
                if (split.length > 1) {
                    return split[0];
                }
            }
        } else if (ConnectivityManager.TYPE_WIFI == type) {
            JSONObject wifiObject = JsonUtils.getJSONObject(json, "WiFi");
            String wifiSelectLine = JsonUtils.getString(wifiObject, "Line", "");
            if (!TextUtils.isEmpty(wifiSelectLine)) {
                String[] split = wifiSelectLine.split(";");
                if (split.length > 1) {
                    return split[0];
                }
            }
        }
        // Types other than mobile and Wi-Fi, a missing block and a one-part line all give "".
        return "";
    }

    /**
     * 获取当前网络的缓存选路结果
     *
     * @param type network type
     * @return {VPN url, VPN address}
     */
    public String[] getCacheSelectLineWithAddress(int type) {
        String json = getCacheNetworkInfo();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            JSONObject mobileObject = JsonUtils.getJSONObject(json, "Mobile");
            String mobileSelectLine = JsonUtils.getString(mobileObject, "Line", "");
            if (!TextUtils.isEmpty(mobileSelectLine)) {
                String[] split = mobileSelectLine.split(";");
                if (split.length > 1) {
                    // The whole split array is returned, so a line holding more than one ';' gives
                    // more than two elements.
                    return split;
                }
            }
        } else if (ConnectivityManager.TYPE_WIFI == type) {
            JSONObject wifiObject = JsonUtils.getJSONObject(json, "WiFi");
            String wifiSelectLine = JsonUtils.getString(wifiObject, "Line", "");
            if (!TextUtils.isEmpty(wifiSelectLine)) {
                String[] split = wifiSelectLine.split(";");
                if (split.length > 1) {
                    return split;
                }
            }
        }
        // An empty array rather than null signals that no usable line is cached.
        return new String[0];
    }

    /**
     * 根据网络状态获取缓存的VPN候选结果
     *
     * @param type network type
     * @return candidates
     */
    public String[] getCacheCandidates(int type) {
        String json = getCacheNetworkInfo();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            JSONObject mobileObject = JsonUtils.getJSONObject(json, "Mobile");
            String mobileSelect = JsonUtils.getString(mobileObject, "Candidate", "");
            if (!TextUtils.isEmpty(mobileSelect)) {
                // A stored value made only of separators, such as ";", splits to an empty array
                // and falls through to the empty result.
                String[] split = mobileSelect.split(";");
                if (split.length > 0) {
                    return split;
                }
            }
        } else if (ConnectivityManager.TYPE_WIFI == type) {
            JSONObject wifiObject = JsonUtils.getJSONObject(json, "WiFi");
            String wifiSelect = JsonUtils.getString(wifiObject, "Candidate", "");
            if (!TextUtils.isEmpty(wifiSelect)) {
                String[] split = wifiSelect.split(";");
                if (split.length > 0) {
                    return split;
                }
            }
        }
        return new String[0];
    }

    /**
     * 根据网络获取指定类型的VPN候选结果
     *
     * @param type network type
     * @return VPN candidate
     */
    public String getCacheCandidate(int type) {
        // Unlike getCacheCandidates, this returns the raw ';'-joined string without splitting it.
        String json = getCacheNetworkInfo();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            JSONObject mobileObject = JsonUtils.getJSONObject(json, "Mobile");
            return JsonUtils.getString(mobileObject, "Candidate", "");
        }
        if (ConnectivityManager.TYPE_WIFI == type) {
            JSONObject wifiObject = JsonUtils.getJSONObject(json, "WiFi");
            return JsonUtils.getString(wifiObject, "Candidate", "");
        }
        return "";
    }

    /**
     * 获取当前网络的缓存VPN候选Host
     *
     * @return Candidates
     */
    public Set<String> getCandidateHost() {
        // The cache is looked up for the network type currently reported by NetworkHelper, and
        // getInstance() is this same object.
        int type = NetworkHelper.getNetworkType(mAppContext);
        return getInstance().getCandidateHost(getInstance().getCacheCandidates(type));
    }

    private Set<String> getCandidateHost(String[] candidates) {
        // getCacheCandidates never returns null, so on that path the result is a set, empty when
        // nothing is cached.
        if (null == candidates) {
            return null;
        }
        Set<String> hosts = new HashSet<>();
        for (String candidate : candidates) {
            String host = getHostFromUrl(candidate);
            if (!TextUtils.isEmpty(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /**
     * 根据网络状态检查选路缓存是否有效
     *
     * @param type network type
     * @return is cache valid
     */
    public boolean checkCacheValid(int type) {
        // Returns false when there is no cache, the type is neither mobile nor Wi-Fi, the block
        // has no Time, or Time cannot be parsed; only a parseable time inside the validity period
        // gives true.
        String json = getCacheNetworkInfo();
        boolean isValid = false;
        Log.info(TAG, "Current Cache Info:" + json);
        if (!TextUtils.isEmpty(json)) {
            String time = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                JSONObject mobileObject = JsonUtils.getJSONObject(json, "Mobile");
                time = JsonUtils.getString(mobileObject, "Time", "");
            }
            if (ConnectivityManager.TYPE_WIFI == type) {
                JSONObject wifiObject = JsonUtils.getJSONObject(json, "WiFi");
                time = JsonUtils.getString(wifiObject, "Time", "");
            }
            try {
                if (!TextUtils.isEmpty(time)) {
                    isValid = (Long.parseLong(time) + CACHE_VALID_PERIOD) > System.currentTimeMillis();
                }
            } catch (Exception e) {
                Log.error(TAG, "check cache valid error, ", e);
            }
        }
        return isValid;
    }

    /**
     * Check If Network Changed
     */
    public boolean checkNetworkChanged() {
        // Treated as changed by default: a missing context or no cached Info for the current
        // network type both return true.
        boolean isChanged = true;
        if (isAppContextValid()) {
            int type = NetworkHelper.getNetworkType(mAppContext);
            String cacheNetworkInfo = getCacheNetworkInfo(type);
            if (!TextUtils.isEmpty(cacheNetworkInfo)) {
                String networkCheckInfo = NetworkHelper.getNetworkCheckInfo(mAppContext, type);
                // The current check string from NetworkHelper must exactly equal the Info saved by
                // updateCacheNetworkInfo for that type.
                isChanged = !TextUtils.equals(networkCheckInfo, cacheNetworkInfo);
            }
        }
        return isChanged;
    }

    /**
     * 获取当前的网络信息
     *
     * @return network info
     */
    public NetworkBean buildNetworkInformation() {
        // Returns null when startMonitor has not set the context.
        NetworkBean info = null;
        if (isAppContextValid()) {
            int type = NetworkHelper.getNetworkType(mAppContext);
            info = new NetworkBean(type, NetworkHelper.getNetworkCheckInfo(mAppContext, type));
        }
        return info;
    }


    /**
     * 是否需要选路，满足以下任一条件即需要选路：
     * 1.当前选路缓存为空或缓存过期需要选路
     * 2.当前VPN地址与和缓存的不同
     * 3.当前网络信息与缓存的不同
     */
    public boolean isNeedSelectLine(String vpnUrl) {
        // The checks run in order and return true at the first one that fails, so the network
        // comparison runs only when the cache is valid and the hosts match.
        if (TextUtils.isEmpty(vpnUrl) || !isAppContextValid()) {
            // need select line when current VPN url is empty or context is invalid
            return true;
        }
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        boolean isValid = monitor.checkCacheValid(NetworkHelper.getNetworkType(mAppContext));
        if (!isValid) {
            // Need select line when select line is invalid.
            Log.warn(TAG, "Cache Line is invalid, need reselect line.");
            return true;
        }
        // Check VPN host if is different.
        String host = getHostFromUrl(vpnUrl);
        int port = getPortFromUrl(vpnUrl);
        if (port != -1) {
            host = String.format(Locale.getDefault(), "%s:%s", host, port);
        }
        String cacheHostInfo = monitor.getCacheHostInfo();
        if (!TextUtils.equals(host, cacheHostInfo)) {
            Log.warn(TAG, "VPN host is different, need reselect line." + host + "  " + cacheHostInfo);
            return true;
        }
        // Check network if is different.
        return monitor.checkNetworkChanged();
    }

    /**
     * Adding the http prefix lets java.net.URL parse a bare "host:port"; a url that still cannot
     * be parsed returns "".
     */
    private String getHostFromUrl(String url) {
        if (!url.startsWith(PROTO_HTTP_HEAD) && !url.startsWith(PROTO_HTTPS_HEAD)) {
            url = String.format(Locale.getDefault(), "%s%s", PROTO_HTTP_HEAD, url);
        }
        URL url1;
        String host = "";
        try {
            url1 = new URL(url);
            host = url1.getHost();
        } catch (MalformedURLException e) {
            Log.error(TAG, "Get host from url fail.", e);
        }
        return host;
    }

    private int getPortFromUrl(String url) {
        // -1 means no port is known, and callers then leave the host without a ":port" suffix.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String fullUrl = url;
        if (!url.startsWith(PROTO_HTTP_HEAD) && !url.startsWith(PROTO_HTTPS_HEAD)) {
            fullUrl = String.format(Locale.getDefault(), "%s%s", PROTO_HTTP_HEAD, url);
        }
        URL url1;
        int port = -1;
        try {
            url1 = new URL(fullUrl);
            // URL.getPort returns -1 when the url has no explicit port, which triggers the scheme
            // defaults below.
            port = url1.getPort();
            Log.info(TAG, "From select url, port:" + port);
            // Default ports only apply when the original url names its scheme.
            if (port == -1) {
                // Checks the caller's url, not fullUrl, so a bare "a.b" given the http prefix
                // above stays at -1 instead of becoming 80.
                if (url.startsWith(PROTO_HTTP_HEAD)) {
                    port = 80;
                }
                if (url.startsWith(PROTO_HTTPS_HEAD)) {
                    port = 443;
                }
            }
        } catch (MalformedURLException e) {
            Log.error(TAG, "Get host from url fail.", e);
        }
        return port;
    }

    /**
     * Always returns a fully populated object whose two blocks are non-null, so
     * updateCacheNetworkInfo and toJson can use them without null checks.
     */
    private static NetworkCacheInfo fromJson(String jsonString) {
        NetworkCacheInfo info = new NetworkCacheInfo();
        if (TextUtils.isEmpty(jsonString)) {
            // Init empty data so that the info blocks are not null.
            info.setHost("").setWifiInfo(new NetworkCacheInfo.InfoBlock())
                    .setMobileInfo(new NetworkCacheInfo.InfoBlock());
        } else {
            // Each field is read with "" as its fallback, so a partial cache still yields both
            // blocks.
            String host = JsonUtils.getString(jsonString, "Host", "");

            // WiFi
            JSONObject wifiJsonObject = JsonUtils.getJSONObject(jsonString, "WiFi");
            String wifiInfo = JsonUtils.getString(wifiJsonObject, "Info", "");
            String wifiLine = JsonUtils.getString(wifiJsonObject, "Line", "");
            String wifiTime = JsonUtils.getString(wifiJsonObject, "Time", "");
            String wifiCandidate = JsonUtils.getString(wifiJsonObject, "Candidate", "");
            NetworkCacheInfo.InfoBlock wifiBlock = new NetworkCacheInfo.InfoBlock(wifiLine, wifiInfo, wifiCandidate,
                    wifiTime);

            // Mobile
            JSONObject mobileJsonObject = JsonUtils.getJSONObject(jsonString, "Mobile");
            String mobileInfo = JsonUtils.getString(mobileJsonObject, "Info", "");
            String mobileLine = JsonUtils.getString(mobileJsonObject, "Line", "");
            String mobileTime = JsonUtils.getString(mobileJsonObject, "Time", "");
            String mobileCandidate = JsonUtils.getString(mobileJsonObject, "Candidate", "");
            NetworkCacheInfo.InfoBlock mobileBlock = new NetworkCacheInfo.InfoBlock(mobileLine, mobileInfo,
                    mobileCandidate, mobileTime);

            info.setHost(host).setWifiInfo(wifiBlock).setMobileInfo(mobileBlock);
        }
        return info;
    }

    /**
     * Writes the same keys that fromJson and the getters read; returns null on null input or when
     * a JSONException occurs.
     */
    private static String toJson(NetworkCacheInfo networkCacheInfo) {
        if (null == networkCacheInfo) {
            Log.error(TAG, "Network Cache info is null!");
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Host", networkCacheInfo.getHost());

            // WiFi
            JSONObject wifiObject = new JSONObject();
            wifiObject.put("Line", networkCacheInfo.getWifiInfo().line);
            wifiObject.put("Info", networkCacheInfo.getWifiInfo().networkInfo);
            wifiObject.put("Time", networkCacheInfo.getWifiInfo().time);
            wifiObject.put("Candidate", networkCacheInfo.getWifiInfo().candidate);
            jsonObject.put("WiFi", wifiObject);

            // Mobile
            JSONObject mobileObject = new JSONObject();
            mobileObject.put("Line", networkCacheInfo.getMobileInfo().line);
            mobileObject.put("Info", networkCacheInfo.getMobileInfo().networkInfo);
            mobileObject.put("Time", networkCacheInfo.getMobileInfo().time);
            mobileObject.put("Candidate", networkCacheInfo.getMobileInfo().candidate);
            jsonObject.put("Mobile", mobileObject);
        } catch (JSONException e) {
            Log.error(TAG, "Error:", e);
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns; the
     * annotation stops lint from asking for apply instead.
     */
    @SuppressLint("ApplySharedPref")
    private void putStringValue(String key, String value) {
        if (!isAppContextValid()) {
            return;
        }
        SharedPreferences preferences = mAppContext.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" without a context, which every caller treats the same as an empty cache.
     */
    private String getStringValue(String key) {
        if (!isAppContextValid()) {
            return "";
        }
        SharedPreferences preferences = mAppContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Clears every key in the preference file, not only the cache key; apply updates memory at
     * once and writes to disk in the background.
     */
    public void clearSelectLineCache() {
        SharedPreferences preferences = mAppContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            Log.info(TAG, "Clear Select Line Cache.");
        }
    }


    /**
     * Instances are passed through registerNetworkMonitor and unRegisterNetworkMonitor to the
     * receiver, which holds them.
     */
    public interface NetworkListener {
        /**
         * Network Network Changed
         *
         * @param info        NetworkInfo
         * @param isConnected 网络是否联通
         */
        void onNetworkChanged(NetworkInfo info, boolean isConnected);
    }


    /**
     * Instances are passed through registerWiFiStateListener and unRegisterWiFiStateListener to
     * the receiver, which holds them.
     */
    public interface WiFiStateListener {
        /**
         * WiFi 状态变化监听
         *
         * @param state WiFiManager.WIFI_STATE_ENABLED、WiFiManager.WIFI_STATE_ENABLING、
         *              WiFiManager.WIFI_STATE_DISABLED、WiFiManager.WIFI_STATE_DISABLING、
         *              WiFiManager.WIFI_STATE_UNKNOWN
         */
        void onWiFiChanged(int state, int networkType);
    }

}
