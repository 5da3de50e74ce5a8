/*
 * Downloads an on-demand program schedule from a caller-supplied URL on a background thread and
 * turns each entry into a ProgramOnDemand held in programsList. doInBackground runs getJSON then
 * startParsing, and on success returns an empty string as a non-null marker, after which
 * onPostExecute calls receiveData with that marker and then processFinish. Callers read the
 * programs through getProgramsList once processFinish has run. errorMessage is called both from
 * onPostExecute and, inside getJSON and startParsing, from the worker thread.
 */
package org.dralelio.english.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dralelio.english.ondemand.ProgramOnDemand;
import org.dralelio.player.english.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the on-demand program list from the given URL into programsList, then signals success
 * through receiveData and processFinish, or failure through errorMessage.
 */
public abstract class AsyncJSONProgramsParser extends AsyncTask<String, String, Object> implements CallbackReceiver {

    public AsyncJSONProgramsParser delegate = this;

    /**
     * Filled on the worker thread by startParsing; entries added before a parse error stay in it.
     */
    private final List<ProgramOnDemand> programsList = new ArrayList<>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {

        // Only the first parameter is used, as the feed URL.
        String urlString = params[0];

        // A null URL or no network skips the fetch, so the inner else branch never runs.
        if ((urlString != null) && (Common.isNetworkAvailable())) {

            if (Common.isNetworkAvailable()) {
                String tempString = getJSON(urlString);

                if (startParsing(tempString)) {
                    return "";
                }
            } else {
                errorMessage(ContextGetter.getAppContext().getString(R.string.no_internet_connection));
            }

        }

        // null after a skipped fetch or a failed parse, so onPostExecute reports an error
        // instead of success.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {

        // receiveData gets the empty-string marker, not the programs; those are read through
        // getProgramsList.
        if (result != null) {
            receiveData(result);
            processFinish();
        } else {
            errorMessage(ContextGetter.getAppContext().getString(R.string.error_json_1001));
        }

    }

    /**
     * Reports a 404 through errorMessage before reading. If connecting or reading throws, the
     * exception's text is returned in place of a body.
     */
    private String getJSON(String jsonURL) {

        HttpURLConnection con = null;
        String str = "";

        try {

            URL url = new URL(jsonURL);
            con = (HttpURLConnection) url.openConnection();

            con.connect();

            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                errorMessage(ContextGetter.getAppContext().getString(R.string.error_404));
            }
            // A 404 still goes on to read the response body
            if(status==HttpURLConnection.HTTP_OK||status==HttpURLConnection.HTTP_CREATED||status==HttpURLConnection.HTTP_NOT_FOUND)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                str = sb.toString();
            }

        } catch(Exception ex) {

            str = ex.toString();

        } finally {
            if (con!=null) {
                try {con .disconnect();} catch(Exception ex) { errorMessage(ex.getLocalizedMessage());}
            }
        }

        return str;

    }

    /**
     * Expects root.BBNOnDemand.program to be an array whose entries each carry name, speaker,
     * text, picture and weekdays; a missing key throws JSONException, which ends the whole parse,
     * reports the message and returns false. An empty array returns true and adds nothing.
     */
    private boolean startParsing(String jsonString) {

        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);
            JSONObject programOnDemand = jsonRootObject.getJSONObject("BBNOnDemand");
            JSONArray program = programOnDemand.getJSONArray("program");

            if (program != null) {

                for (int i = 0; i < program.length(); i++) {

                    JSONObject programObject = program.getJSONObject(i);
                    ProgramOnDemand programOnDemandObject = new ProgramOnDemand();

                    programOnDemandObject.setName(programObject.getString("name"));
                    programOnDemandObject.setSpeaker(programObject.getString("speaker"));
                    programOnDemandObject.setText(programObject.getString("text"));
                    programOnDemandObject.setPictureURL(programObject.getString("picture"));

                    // Splits on commas with surrounding whitespace removed: "Mon , Tue,Wed" gives
                    // [Mon, Tue, Wed].
                    String[] weekDays = programObject.getString("weekdays").split("\\s*,\\s*");

                    // Each program gets its own one-entry map, keyed by its name, holding the
                    // weekday list.
                    Map<String, List<String>> programWeeks = new HashMap<>();
                    programWeeks.put(programObject.getString("name"), Arrays.asList(weekDays));

                    programOnDemandObject.setWeekdays(programWeeks);

                    // Each day key is optional, but once present its <Day>SharePage companion is
                    // required; a Sunday without SundaySharePage throws and ends parsing.
                    if (programObject.has("Sunday")) {
                        programOnDemandObject.setSunday(programObject.getString("Sunday"));
                        programOnDemandObject.setSundayShare(programObject.getString("SundaySharePage"));
                    }

                    if (programObject.has("Monday")) {
                        programOnDemandObject.setMonday(programObject.getString("Monday"));
                        programOnDemandObject.setMondayShare(programObject.getString("MondaySharePage"));
                    }

                    if (programObject.has("Tuesday")) {
                        programOnDemandObject.setTuesday(programObject.getString("Tuesday"));
                        programOnDemandObject.setTuesdayShare(programObject.getString("TuesdaySharePage"));
                    }

                    if (programObject.has("Wednesday")) {
                        programOnDemandObject.setWednesday(programObject.getString("Wednesday"));
                        programOnDemandObject.setWednesdayShare(programObject.getString("WednesdaySharePage"));
                    }

                    if (programObject.has("Thursday")) {
                        programOnDemandObject.setThursday(programObject.getString("Thursday"));
                        programOnDemandObject.setThursdayShare(programObject.getString("ThursdaySharePage"));
                    }

                    if (programObject.has("Friday")) {
                        programOnDemandObject.setFriday(programObject.getString("Friday"));
                        programOnDemandObject.setFridayShare(programObject.getString("FridaySharePage"));
                    }

                    if (programObject.has("Saturday")) {
                        programOnDemandObject.setSaturday(programObject.getString("Saturday"));
                        programOnDemandObject.setSaturdayShare(programObject.getString("SaturdaySharePage"));
                    }

                    programsList.add(programOnDemandObject);

                }

            }


        } catch (JSONException e) {

            e.printStackTrace();
            errorMessage(e.getLocalizedMessage());
            return false;

        }

        return true;
    }

    /**
     * Returns the task's own list, not a copy, so caller changes alter this task's state.
     */
    public List<ProgramOnDemand> getProgramsList() {

        return programsList;

    }

}
