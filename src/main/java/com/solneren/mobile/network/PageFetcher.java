/*
 * Downloads a page over HTTP(S) with the configured user agent and returns its body as one string,
 * or null when the status is not 200 or anything throws; callers treat null or empty as a failed
 * load.
 */
package com.solneren.mobile.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PageFetcher {
    public static String fetchPage(String url) {
        String resultString = null;
        HttpURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            // Both connect and read time out after 15000 ms, so a stalled server ends in the catch
            // and a null result.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestProperty("user-agent", NetworkConfig.userAgent);
            conn.setRequestProperty("upgrade-insecure-requests", "1");
            conn.setDoInput(true);
            int responseCode = conn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Line breaks are dropped, so lines "a" and "b" come back as "ab".
                    result.append(line);
                }
                resultString = result.toString();
            }
        } catch (Exception requestException) {
            Log.e("request error", " " + requestException.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultString;
    }
}
