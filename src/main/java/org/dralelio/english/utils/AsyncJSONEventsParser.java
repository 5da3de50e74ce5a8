/*
 * Fetches a fixed feed describing one event on a background thread and, when that event is
 * switched on and offered in the preferred language, delivers its button text, content and
 * language through receiveData. doInBackground runs getJSON, then isEventAvailable, then
 * parseContent, returning null at the first step that fails; onPostExecute ignores a null result.
 */
package org.dralelio.english.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncJSONEventsParser extends AsyncTask<Void, Void, String[]> implements CallbackReceiver {

    private static final String JSON_URL = "https://content-cdn.example/apple/ShareathonEvents.json";

    protected AsyncJSONEventsParser() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String[] doInBackground(Void... voids) {

        if (Common.isNetworkAvailable()) {
            String tempString = getJSON();
            // A null body, from a status other than 200 or 201, skips both steps; otherwise the
            // same text is parsed twice, once to check ShowEvent and once to extract content.
            if (tempString != null && isEventAvailable(tempString)) {
                return parseContent(tempString);
            } else {
                return null;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {

        if (result != null) {
            receiveData(result);
        }

    }

    /**
     * Body for 200 or 201, joined with a newline after each line; null for any other status.
     */
    private String getJSON() {

        HttpURLConnection con = null;
        String str = "";

        try {

            URL url = new URL(JSON_URL);
            con = (HttpURLConnection) url.openConnection();

            con.connect();

            int status = con.getResponseCode();
            if(status==HttpURLConnection.HTTP_OK||status==HttpURLConnection.HTTP_CREATED)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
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
     * True only when Event.ShowEvent is exactly "YES"; a missing key or unparsable text prints the
     * stack trace and gives false.
     */
    private boolean isEventAvailable(String jsonString) {

        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);
            JSONObject event = jsonRootObject.getJSONObject("Event");
            return event.getString("ShowEvent").equals("YES");

        } catch (JSONException e) {

            e.printStackTrace();

            return false;

        }

    }

    /**
     * Result order is [button text, content, language]. Event.Field names the root object holding
     * content per language: with Field "Promo" and language "fr", content is root.Promo.fr and
     * button text is Event.ButtonTextfr.
     */
    private String[] parseContent(String jsonString) {

        String[] eventParameters = new String[3];

        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);

            JSONObject event = jsonRootObject.getJSONObject("Event");
            String eventName = event.getString("Field");
            JSONArray eventLanguages = event.getJSONArray("Languages");
            String preferedLanguage = Common.getPreferredLanguageString();

            // The substring pre-check can pass when no element equals the language exactly; the
            // loop then finds nothing and the method returns null at its end.
            if (!containsLanguage(eventLanguages, preferedLanguage)) {
                return null;
            }

            for (int i = 0; i < eventLanguages.length(); i++) {

                if (eventLanguages.getString(i).equals(preferedLanguage)) {

                    String buttonText = event.getString("ButtonText" + preferedLanguage);

                    preferedLanguage = eventLanguages.getString(i);
                    JSONObject eventDetails = jsonRootObject.getJSONObject(eventName);
                    String eventContent =  eventDetails.getString(preferedLanguage);

                    eventParameters[0] = buttonText;
                    eventParameters[1] = eventContent;
                    eventParameters[2] = preferedLanguage;

                    return eventParameters;

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

            return null;

        }

        return null;

    }

    /**
     * Searches the array's JSON text, so a language code found inside a longer entry still counts
     * as listed.
     */
    private boolean containsLanguage(JSONArray jsonArray, String lang) {

        return jsonArray.toString().contains(lang);

    }

}
