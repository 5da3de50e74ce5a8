/*
 * Looks up one localized string in a JSON document: the caller passes the document URL and a
 * category name, and the task yields root[category][preferred language]. doInBackground fetches
 * and parses on the worker thread, and onPostExecute hands a non-null string to receiveData or
 * reports error_json_1001 through errorMessage.
 */
package org.dralelio.english.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dralelio.player.english.R;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncJSONURLsParser extends AsyncTask<String, String, String> implements CallbackReceiver {

    protected AsyncJSONURLsParser() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // Expects at least two parameters, the feed URL and then the category key; either being
        // null skips the fetch.
        String urlString = params[0];
        String urlCategory = params[1];

        if ((urlString != null) && (urlCategory != null)) {

            // Without a network the error is reported here from the worker thread, and the null
            // returned below makes onPostExecute report error_json_1001 as well.
            if (Common.isNetworkAvailable()) {
                String tempString = getJSON(urlString);
                // null from getJSON (a status other than 200 or 201) is reported in onPostExecute.
                if (tempString != null) {
                    return startParsing(tempString, urlCategory);
                }
            } else {
                errorMessage(ContextGetter.getAppContext().getString(R.string.error_json_1001));
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        if (result != null) {
            receiveData(result);
        } else {
            errorMessage(ContextGetter.getAppContext().getString(R.string.error_json_1001));
        }

    }

    /**
     * Body for 200 or 201, joined with a newline after each line; null for any other status.
     */
    private String getJSON(String jsonURL) {

        HttpURLConnection con = null;
        String str = "";

        try {

            URL url = new URL(jsonURL);
            con = (HttpURLConnection) url.openConnection();

            con.connect();

            int status = con.getResponseCode();
            if(status==HttpURLConnection.HTTP_OK||status==HttpURLConnection.HTTP_CREATED)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                str = sb.toString();
            } else {
                str = null;
            }

        } catch(Exception ex) {
            str = ex.toString();
        } finally {
            if (con!=null) {
                try {con .disconnect();} catch(Exception ex) { }
            }
        }

        return str;

    }

    /**
     * With category "Live" and preferred language "es", returns root.Live.es; a missing category
     * or language key prints the stack trace and gives null.
     */
    private String startParsing(String jsonString, String category) {

        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);
            JSONObject jsonCategory = jsonRootObject.getJSONObject(category);
            return jsonCategory.getString(Common.getPreferredLanguageString());

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return null;

    }

}
