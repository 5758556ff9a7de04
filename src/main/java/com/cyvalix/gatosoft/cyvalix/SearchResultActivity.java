/*
 * Runs a search for the text passed in the "searchText" extra against a SOAP web service while the
 * screen is created, and lists the returned tracks. The response string is either "-1" for an
 * error, "0" for no results, or JSON whose "Mp3List" array holds objects with "Id", "Title" and
 * "Time". Each entry fills three lists in the same order, so a tapped row position picks the id
 * and title to send to PlayerActivity. Any failure during the call or parsing shows an error and
 * opens SearchActivity.
 */
package com.cyvalix.gatosoft.cyvalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SearchResultActivity extends Activity {


    /**
     * Set from the launching intent's extras; onCreate expects those extras to be present.
     */
    String  searchText  ="";
    String suandaCaliyorClick = "";

    /**
     * Ids and titles in row order, parallel to muzikler.
     */
    ArrayList al_videoId = new ArrayList();
    ArrayList al_videoTitle = new ArrayList();

    JSONObject jObje;
    JSONArray jarray;
    JSONObject jobject;

    ListView     lv_mp3;

    Intent int_player;

    final List<ResultProperty> muzikler = new ArrayList<ResultProperty>();

    ImageView iv_suanda_calan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // Allowing all thread operations lets the blocking network call below run on the main
        // thread instead of throwing, which would land in the catch block.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        int_player	=	new Intent(this,PlayerActivity.class);

        iv_suanda_calan	=	findViewById(R.id.iv_suanda_calan);

        //Gelen Veri
        Intent intent = getIntent();
        Bundle intentData = intent.getExtras();
        searchText  = intentData.getString("searchText");
        suandaCaliyorClick = intentData.getString("suandaCaliyorClick");

        try {

            String URL = "http://api.service.example/WebService.asmx";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "Search";
            String SOAP_ACTION = "http://tempuri.org/Search";

            SoapObject request = new SoapObject(NAMESPACE , METHOD_NAME);
            request.addProperty("q", searchText);
            request.addProperty("password","SERVICE_PASSWORD");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE http = new HttpTransportSE(URL);
            // Blocks until the service answers; the screen is not shown until onCreate returns.
            http.call(SOAP_ACTION, envelope);

            Object result = envelope.getResponse();

            // The result is compared as text, so the codes "-1" and "0" must come back as exactly
            // these strings.
            if(result.toString().equals("-1")){
                Toast.makeText(getApplicationContext(),"An error occurred.",Toast.LENGTH_LONG).show();
            }
            else if(result.toString().equals("0")){
                Toast.makeText(getApplicationContext(),"No results.",Toast.LENGTH_LONG).show();
            }
            else{

                //Mp3 Listele
                lv_mp3 = findViewById(R.id.lv_mp3);

                jobject = new JSONObject(result.toString());
                jarray = jobject.getJSONArray("Mp3List");

                // A missing "Id", "Title" or "Time" key throws JSONException and sends control to
                // the catch block, leaving whatever rows were read so far unused.
                for (int i = 0; i < jarray.length(); i++) {
                    jObje = jarray.getJSONObject(i);

                    //Listeler İçin Veriler

                    al_videoId.add(jObje.getString("Id"));
                    al_videoTitle.add(jObje.getString("Title"));

                    //Liste Veriler
                    muzikler.add(new ResultProperty(jObje.getString("Id"), jObje.getString("Title"), jObje.getString("Time")));

                }

                SearchResultAdapter mp3Adaptor = new SearchResultAdapter(SearchResultActivity.this, muzikler);
                lv_mp3.setAdapter(mp3Adaptor);


                // The click listener is set only when results were parsed; on error or no results
                // the list has no adapter.
                lv_mp3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if(MediaPlayerControl.mp!=null) {
                            MediaPlayerControl.mp.pause();
                        }
                        PlayerSeekBar.SetPosition("");
                        PlayerSeekBar.SetMusicId("");
                        PlayerSeekBar.SetMusicTitle("");
                        PlayerSeekBar.SetPlayerType("");
                        PlayerSeekBar.SetSeekBarProcess("");
                        // The id is stored as the now-playing track after the shared state is
                        // cleared.
                        PlayerSeekBar.SetNowPlayMusicId(""+al_videoId.get(position));

                        int_player.putExtra("videoId",""+al_videoId.get(position));
                        int_player.putExtra("videoTitle",""+al_videoTitle.get(position));
                        int_player.putExtra("suanCaliyorClick","");
                        startActivity(int_player);
                    }
                });

            }

            } catch (Exception ex) {
                // Any exception in the request or parsing ends here: a toast is shown and
                // SearchActivity is started on top of this screen.
                Toast.makeText(getApplicationContext(),"An error occurred.",Toast.LENGTH_LONG).show();
                Intent int_search	=	new Intent(getApplicationContext(),SearchActivity.class);
                startActivity(int_search);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////

        //Şuanda Çalan
        iv_suanda_calan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("Position",PlayerSeekBar.GetPosition());
                Log.e("MusicId",PlayerSeekBar.GetMusicId());
                Log.e("MusicTitle",PlayerSeekBar.GetMusicTitle());
                Log.e("Type",PlayerSeekBar.GetPlayerType());
                Log.e("SeekBar",PlayerSeekBar.GetSeekBarProcess());

                if(MediaPlayerControl.mp!=null){
                }
                int_player.putExtra("videoId",""+PlayerSeekBar.GetMusicId());
                int_player.putExtra("videoTitle",""+PlayerSeekBar.GetMusicTitle());
                int_player.putExtra("suanCaliyorClick","1");
                // The current track may be a saved one, played by LocalPlayerActivity
                startActivity(new Intent(int_player).setClass(SearchResultActivity.this,
                        PlayerSeekBar.GetPlayerType().equals("Local") ? LocalPlayerActivity.class : PlayerActivity.class));

            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////

    }

    @Override
    protected void onResume(){

        // Same visibility rule as in SearchActivity: the button is hidden while no player type is
        // recorded.
        if (PlayerSeekBar.GetPlayerType().equals("")){
            iv_suanda_calan.setVisibility(View.GONE);
        }
        else {
            iv_suanda_calan.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

}
