/*
 * Fetches a fixed JSON feed of banner events on a background thread and picks the first event that
 * is switched on and offered in the preferred language. doInBackground checks the network, getJSON
 * downloads the text and parseContent builds a four-slot array; onPostExecute passes a non-null
 * array to the subclass through receiveData and drops null silently.
 */
package org.dralelio.english.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dralelio.player.english.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncJSONBannerEventsParser extends AsyncTask<Void, Void, String[]> implements CallbackReceiver {

    private static final String JSON_URL_BANNER = "https://content-cdn.example/apple/EventsWithBanners.json";

    protected AsyncJSONBannerEventsParser() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String[] doInBackground(Void... voids) {

        if (Common.isNetworkAvailable()) {
            return parseContent(getJSON());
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
     * For status 200 or 201 the body is read line by line with a newline appended after each; any
     * other status gives null. The connection is disconnected in finally once opened.
     */
    private String getJSON() {

        HttpURLConnection con = null;
        String str = "";

        try {

            URL url = new URL(JSON_URL_BANNER);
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

    private String[] parseContent(String jsonString) {

        String[] eventParameters = new String[4];
        String websiteURL = null;
        String pictureURL = null;
        String buttonText = null;
        String sharingEvent = null;

        // getJSON gives null on a status other than 200 or 201: nothing to deliver.
        if (jsonString == null) {
            return null;
        }

        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);

            // The count arrives as a string, and events are keyed Event1 to EventN, so a count of
            // 3 reads Event1, Event2 and Event3.
            int numberOfEvents = Integer.parseInt(jsonRootObject.getString("NumberOfPossibleEvents"));

            for (int i = 1; i <= numberOfEvents; i++) {

                JSONObject event = jsonRootObject.getJSONObject("Event" + i);
                JSONArray eventLanguages = event.getJSONArray("Languages");
                String showEvent = event.getString("ShowEvent");
                sharingEvent = event.getString("SharingEvent");
                String eventName =  event.getString("EventName");
                String preferedLanguage = Common.getPreferredLanguageString();

                // An unlisted preferred language is cleared, so the ButtonText key below then has
                // no language suffix.
                if (!containsLanguage(eventLanguages, preferedLanguage)) {
                    preferedLanguage = "";
                }

                // Defaults to the app's good_news_button string and is replaced from the feed only
                // when SharingEvent is exactly "NO"; with language "de" the key is ButtonTextde.
                buttonText = ContextGetter.getAppContext().getString(R.string.good_news_button);

                if (sharingEvent.equals("NO")) {
                    buttonText = event.getString("ButtonText" + preferedLanguage);
                }

                // With ShowEvent "YES" and language "de", WebsiteURL and PictureURL come from
                // root[EventName]["de"], and the loop stops at this first match.
                if ((showEvent.equals("YES")) && (Common.getPreferredLanguageString()).equals(preferedLanguage)) {

                    JSONObject eventDetails = jsonRootObject.getJSONObject(eventName).getJSONObject(preferedLanguage);
                    websiteURL =  eventDetails.getString("WebsiteURL");
                    pictureURL =  eventDetails.getString("PictureURL");

                    break;

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

            return null;

        }

        // If no event matched, slots 0 and 1 stay null while slots 2 and 3 hold the last event's
        // values; a count of zero leaves all four null.
        eventParameters[0] = websiteURL;
        eventParameters[1] = pictureURL;
        eventParameters[2] = buttonText;
        eventParameters[3] = sharingEvent;

        return eventParameters;

    }

    /**
     * Matches lang anywhere in the array's JSON text, not only as a whole element, so "en" is also
     * found inside a listed "eng".
     */
    private boolean containsLanguage(JSONArray jsonArray, String lang) {

        return jsonArray.toString().contains(lang);

    }

}
