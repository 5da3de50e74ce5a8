package org.dralelio.english.ondemand;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.dralelio.english.utils.AsyncJSONProgramsParser;
import org.dralelio.english.utils.AsyncJSONURLsParser;
import org.dralelio.english.utils.Common;
import org.dralelio.player.english.R;

/**
 *  Classe che gestisce l'attività relativa alla lista di programmi da selezionare per ascoltarli
 */

public class OnDemandProgramsActivity extends AppCompatActivity {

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

        AsyncJSONURLsParser asyncJSONURLsParserCallBack = new AsyncJSONURLsParser() {
            @Override
            public void processFinish() {
            }

            @Override
            public void receiveData(Object object) {

                // The result is cast to String, so the parser must deliver the address as a
                // String. On null nothing is requested and the list stays as it was.
                String jsonURL = (String) object;

                if (jsonURL != null){

                    OnDemandProgramsActivity.this.startJSONParsingWithURLString(jsonURL);
                }
            }

            @Override
            public void errorMessage(final String error) {
                // Toasts must be shown on the UI thread, and this callback may run on a background
                // thread, so the message is posted there.
                OnDemandProgramsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(OnDemandProgramsActivity.this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                });

            }
        };
        // The second string goes to the parser along with the address; the list of programs comes
        // from the address this request returns, not from this file.
        asyncJSONURLsParserCallBack.execute("https://radio-cdn.example/ondemand/android/URLs.json", Common.ON_DEMAND_JSON_URLS);
    }

    /**
     *      Avvio del parsing della stringa JSON
     *      urlString : url della stringa json da scaricare
     */
    private void startJSONParsingWithURLString(String urlString) {

        // Creazione dell'oggetto che permette di parsare la stringa json
        // e aggiornare i dati delle variabili locali una volta finito il download
        AsyncJSONProgramsParser jsonParserCallBack = new AsyncJSONProgramsParser() {

            @Override
            public void receiveData(Object object) {
            }

            @Override
            public void errorMessage(final String error) {
                OnDemandProgramsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(OnDemandProgramsActivity.this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void processFinish() {

                // Ricezione dati sui riferimenti una volta che si ha la lista dei programmi scaricata
                showPrograms(delegate.getProgramsList());
            }
        };

        // Scarica il contenuto dell'url indicato
        jsonParserCallBack.execute(urlString);
    }

    /**
     * Visualizza la lista dei programmi disponibili
     */
    private void showPrograms(final List<ProgramOnDemand> programs) {

        ExpandableListView expandableListView;
        ExpandableListAdapter expandableListAdapter;

        // Inizializzazione delle componenti view dichiarate nel file xml
        expandableListView = findViewById(R.id.expandableListView);

        // Creazione della lista di programmi da affidare all'expandableListView
        expandableListAdapter = new OnDemandListAdapter(this, programs);

        // Settaggio dell'adapter
        expandableListView.setAdapter(expandableListAdapter);

        // Listener associato al click di una voce
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Recupero delle variabili di interesse quali testo, nome del programma, relatori, giorni in onda e url associati al programma
                ProgramOnDemand programOnDemand = programs.get(groupPosition);
                String programText = programOnDemand.getText();
                String program = programOnDemand.getName();
                String speaker = programOnDemand.getSpeaker();
                // The child row index selects the day from that program's day list, in the order
                // the adapter shows them.
                String weekDay = programOnDemand.getWeekdays().get(program).get(childPosition);

                // The program keeps its URLs under the same day string shown in the row. A
                // missing day gives a null URL.
                String finalURL = programOnDemand.getDayURL(weekDay);

                // Avvio del player on demand con il programma selezionato
                startOnDemandPlayerWithURLs(finalURL, program, speaker, weekDay, programText,
                        programOnDemand.getPictureURL(), programOnDemand.getDaySharePage(weekDay));

                // Returning false leaves the click unconsumed, so the list keeps its default
                // handling.
                return false;
            }
        });
    }

    private void startOnDemandPlayerWithURLs(String url, final String program, final String speaker, final String weekDay, final String programText,
                                             final String pictureURL, final String sharePage) {

        // The URL is sent both as the intent data and as the ON_DEMAND_URLS extra. content_type is
        // fixed at 3 for this list.
        Intent playerIntent = new Intent(OnDemandProgramsActivity.this, OnDemandPlayerActivity.class)
                .setData(Uri.parse(url))
                .putExtra(OnDemandPlayerActivity.CONTENT_ID_EXTRA, "programs_on_demand")
                .putExtra(OnDemandPlayerActivity.CONTENT_TYPE_EXTRA, 3)
                .putExtra(OnDemandPlayerActivity.PROVIDER_EXTRA, "ondemand_list")
                .putExtra(OnDemandPlayerActivity.PROGRAM, program)
                .putExtra(OnDemandPlayerActivity.SPEAKER, speaker)
                .putExtra(OnDemandPlayerActivity.WEEK_DAY, weekDay)
                .putExtra(OnDemandPlayerActivity.PROGRAM_TEXT, programText)
                .putExtra(OnDemandPlayerActivity.PICTURE_URL, pictureURL)
                .putExtra(OnDemandPlayerActivity.URL_TO_SHARE_WEB_PAGE, sharePage)
                .putExtra(Common.ON_DEMAND_URLS, url);
        this.startActivity(playerIntent);
    }
}
