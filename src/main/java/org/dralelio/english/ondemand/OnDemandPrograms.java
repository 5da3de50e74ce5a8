package org.dralelio.english.ondemand;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dralelio.english.utils.AsyncJSONProgramsParser;
import org.dralelio.english.utils.AsyncJSONURLsParser;
import org.dralelio.player.english.R;

/**
 *  Classe che gestisce l'attività relativa alla lista di programmi da selezionare per ascoltarli
 */

public class OnDemandPrograms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_demand_programs);

        // Visualizzazione dell'action bar con il titolo della sezione
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String onDemand = getResources().getString(R.string.onDemand_header);
        getSupportActionBar().setTitle(onDemand);

        // Called after setContentView because showPrograms later looks up the list view in this
        // layout.
        requestJSONURL();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_on_demand_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here: Home/Up closes the activity,
        // reload requests the program list again.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_reload) {
            // Reload runs the whole chain again, address first and then programs, and replaces the
            // list's adapter.
            requestJSONURL();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     *  Ottiene nuovamente l'url corretto a cui chiedere il file json con la lista dei programmi
     */
    private void requestJSONURL() {

        AsyncJSONURLsParser asyncJSONURLsParserCallBack = new AsyncJSONURLsParser(this) {
            @Override
            public void processFinish() {
            }

            @Override
            public void receiveData(Object object) {

                // The result is cast to String, so the parser must deliver the address as a
                // String. On null nothing is requested and the list stays as it was.
                String jsonURL = (String) object;

                if (jsonURL != null){

                    OnDemandPrograms.this.startJSONParsingWithURLString(jsonURL);
                }
            }

            @Override
            public void errorMessage(final String error) {
                // Toasts must be shown on the UI thread, and this callback may run on a background
                // thread, so the message is posted there.
                OnDemandPrograms.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(OnDemandPrograms.this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                });

            }
        };
        // The second string goes to the parser along with the address; the list of programs comes
        // from the address this request returns, not from this file.
        asyncJSONURLsParserCallBack.execute(new String[]{"https://radio-cdn.example/ondemand/android/URLs.json", "OnDemandJSONURLs"});
    }

    /**
     *      Avvio del parsing della stringa JSON
     *      urlString : url della stringa json da scaricare
     */
    private void startJSONParsingWithURLString(String urlString) {

        // Creazione dell'oggetto che permette di parsare la stringa json
        // e aggiornare i dati delle variabili locali una volta finito il download
        AsyncJSONProgramsParser jsonParserCallBack = new AsyncJSONProgramsParser(this) {

            List<String> texts;
            List<String> programs;

            Map<String,String> speakers;
            Map<String, List<String>> weekDays;
            List<Map <String,String>> programsURLs;

            @Override
            public void receiveData(Object object) {

                // Ricezione dati quando il download è finito
                if(object != null){

                    // processFinish reads this field, so receiveData must run first; otherwise a
                    // null program list reaches the adapter.
                    programs = (ArrayList<String>) object;
                }
            }

            @Override
            public void errorMessage(final String error) {
                OnDemandPrograms.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(OnDemandPrograms.this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void processFinish() {

                // Ricezione dati sui riferimenti una volta che si ha la lista dei programmi scaricata
                texts = delegate.getTexts();
                speakers = delegate.getSpeakers();
                weekDays = delegate.getWeekDays();
                programsURLs = delegate.getProgramsURLs();

                // The argument order must match the positional casts in showPrograms.
                showPrograms(texts, programs, speakers, weekDays, programsURLs);
            }
        };

        // Scarica il contenuto dell'url indicato
        jsonParserCallBack.execute(urlString);
    }

    /**
     * Visualizza la lista dei programmi disponibili
     */
    private void showPrograms(Object... args) {

        // Recupero dei dati dagli argomenti passati al metodo
        final List<String> texts = (List<String>) args[0];
        // texts, programs and programsURLs are read by the same groupPosition, so they must be
        // parallel lists of equal length. speakers and weekDays are keyed by program name.
        final List<String> programs = (List<String>) args[1];
        final Map<String,String> speakers = (Map<String, String>) args[2];
        final Map<String, List<String>> weekDays = (Map<String, List<String>>) args[3];
        final List<Map<String, String>> programsURLs = (List<Map<String, String>>) args[4];

        ExpandableListView expandableListView;
        ExpandableListAdapter expandableListAdapter;

        // Inizializzazione delle componenti view dichiarate nel file xml
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // Creazione della lista di programmi da affidare all'expandableListView
        expandableListAdapter = new OnDemandListAdapter(this, programs, speakers, weekDays);

        // Settaggio dell'adapter
        expandableListView.setAdapter(expandableListAdapter);

        // Listener associato al click di una voce
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Recupero delle variabili di interesse quali testo, nome del programma, relatori, giorni in onda e url associati al programma
                String programText = texts.get(groupPosition);
                String program = programs.get(groupPosition);
                String speaker = speakers.get(programs.get(groupPosition));
                // The child row index selects the day from that program's day list, in the order
                // the adapter shows them.
                String weekDay = weekDays.get(programs.get(groupPosition)).get(childPosition);
                Map<String,String> urlsHash = programsURLs.get(groupPosition);

                // The URL map for a program is keyed by the same day string shown in the row. A
                // missing key gives a null URL.
                String finalURL = urlsHash.get(weekDay);

                // Avvio del player on demand con il programma selezionato
                startOnDemandPlayerWithURLs(finalURL, program, speaker, weekDay, programText);

                // Returning false leaves the click unconsumed, so the list keeps its default
                // handling.
                return false;
            }
        });
    }

    private void startOnDemandPlayerWithURLs(String url, final String program, final String speaker, final String weekDay, final String programText) {

        // The URL is sent both as the intent data and as the ON_DEMAND_URLS extra. content_type is
        // fixed at 3 for this list.
        Intent mpdIntent = new Intent(OnDemandPrograms.this, OnDemandPlayerActivity.class)
                .setData(Uri.parse(url))
                .putExtra("content_id", "programs_on_demand")
                .putExtra("content_type", 3)
                .putExtra("provider", "ondemand_list")
                .putExtra("program", program)
                .putExtra("speaker", speaker)
                .putExtra("week_day", weekDay)
                .putExtra("program_text", programText)
                .putExtra("ON_DEMAND_URLS", url);
        this.startActivity(mpdIntent);
    }
}
