/*
 * Checks in the background whether a URL answers an HTTP HEAD request, then on the main thread
 * asks the settings screen to show an error alert unless the status is 2xx or 501. Any connection
 * failure becomes -1, which also brings up the alert.
 */
package com.gmail.dohertkc.touchlisten;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamURLChecker extends AsyncTask<String, Void, Integer> {
    private SettingsActivityOne settings_activity_one;

    public StreamURLChecker(SettingsActivityOne sa_one) {
        settings_activity_one = sa_one;
    }

    @Override
    protected Integer doInBackground(String... url_to_check) {

        try {
            // Stays -1 when opening the connection or reading the status throws, so that failure
            // reaches onPostExecute as a non-success code.
            int response_code = -1;
            HttpURLConnection conn = null;
            try {
                URL myurl = new URL(url_to_check[0]);
                conn = (HttpURLConnection) myurl.openConnection();
                conn.setRequestMethod("HEAD");
                conn.setRequestProperty("Accept-Encoding", "");
                response_code = conn.getResponseCode();
                conn.disconnect();
            } catch (IOException e) {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return response_code;
        }
        catch (Exception ex) {
            // Catches non-I/O failures too, such as being started with no URL argument.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // 501 means the server doesn't support HEAD, so the URL may still exist
        if (((result >= 200) && (result < 300)) || (result == HttpURLConnection.HTTP_NOT_IMPLEMENTED))
        {
            super.onPostExecute(result);
        }
        else
        {
            settings_activity_one.LaunchErrorAlertDialog("The entered URL does not appear to exist");
        }
    }
}
