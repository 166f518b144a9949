/*
 * Performs a blocking HTTPS request to the given URL and returns the whole response body as one
 * string, or null when any step fails. The shared instance holds no state, so each fetch call
 * opens, reads and releases its own connection.
 */
package com.elviro.annetconsultation.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsFetcher {
    private static HttpsFetcher instance=new HttpsFetcher();
    private HttpsFetcher() {}
    public static HttpsFetcher getInstance() {
        return instance;
    }
    public String fetch(String url){
        HttpsURLConnection urlConnection = null;
        BufferedReader br = null;
        try {
            // SSL Context with the system's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            // This replaces the process-wide default socket factory on every call, so it applies
            // to every HttpsURLConnection opened later, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            URL gatewayUrl = new URL(url);
            urlConnection = (HttpsURLConnection) gatewayUrl.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Start the query
            urlConnection.connect();
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String readLine;
            StringBuffer responseData = new StringBuffer();
            // readLine drops line terminators, so a multi-line body comes back joined without
            // separators; for example, "a\nb" becomes "ab".
            while ((readLine = br.readLine()) != null) {
                responseData.append(readLine);
            }
            return responseData.toString();
        } catch (Exception e) {
            // Any failure falls through to the null return after logging: a malformed URL, TLS
            // setup, connecting, or an error status that makes getInputStream throw.
            Log.e(getClass().getName(),String.valueOf(e.getMessage()));
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

}
