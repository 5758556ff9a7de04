/*
 * Shows the audio files saved under Cyvalix/Music in external storage as a list that can be sorted
 * by name or by modification date, and offers a text box that opens a server search. MusicFill
 * rebuilds the sorted file array, the display names and the adapter rows together, so all three
 * stay in the same order; the sort buttons, file deletion and onCreate each call it. Tapping a
 * row, or choosing play from its context menu, clears the shared PlayerSeekBar state and opens
 * LocalPlayerActivity with the file's display name. The now-playing button reopens whichever
 * player the shared PlayerSeekBar type names.
 */
package com.cyvalix.gatosoft.cyvalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SearchActivity extends Activity {

    ListView lv_mp3;

    /**
     * Last text sent to the search screen; it is only updated when a search is actually attempted
     * with a network connection.
     */
    String  searchText  ="";
    /**
     * Row position captured in onCreateContextMenu and read later in onContextItemSelected, so the
     * menu must be built before an item is chosen.
     */
    int     selectMp3Indis = 0;
    /**
     * Sort mode: 1 sorts by name ignoring case, 2 by modification time oldest first, 3 by
     * modification time newest first.
     */
    int alphabetDate=1;

    /**
     * Display names in the same order as the list rows, so a row position indexes it directly.
     */
    ArrayList al_musicList = new ArrayList();

    /**
     * Files as sorted by MusicFill; in mode 3 the rows are this array read backwards.
     */
    File[] mp3ler;

    Intent    int_localPlayer;
    Intent     int_serverPlayer;

    /**
     * Row data handed to SearchResultAdapter; it is cleared and refilled in place by MusicFill.
     */
    final List<ResultProperty> muzikler = new ArrayList<ResultProperty>();

    ImageView iv_mp3SortAlfabe;
    ImageView iv_mp3SortDate;
    ImageView iv_mp3SortDate2;
    ImageView iv_suanda_calan;

    EditText et_search;
    ImageButton ib_search;
    Intent int_searchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Görsel Değişkenler
        lv_mp3	=	findViewById(R.id.lv_mp3);
        iv_suanda_calan	=	findViewById(R.id.iv_suanda_calan);



        //Intent
        int_localPlayer	=	new Intent(this,LocalPlayerActivity.class);
        int_serverPlayer	=	new Intent(this,PlayerActivity.class);


        iv_mp3SortAlfabe	=	findViewById(R.id.iv_mp3SortAlfabe);
        iv_mp3SortDate	=	findViewById(R.id.iv_mp3SortDate);
        iv_mp3SortDate2	=	findViewById(R.id.iv_mp3SortDate2);

        et_search	=	findViewById(R.id.et_search);
        ib_search	=	findViewById(R.id.ib_search);
        int_searchResult=new Intent(this,SearchResultActivity.class);

        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text starts a search; the intent object is reused, so each search
                // overwrites the previous searchText extra.
                if(InternetAccess()) {
                    searchText = et_search.getText().toString();
                    if (!searchText.equals("")) {
                        int_searchResult.putExtra("searchText",searchText);
                        startActivity(int_searchResult);
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"No internet connection.",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Drops focus from the search box so the keyboard is not shown for it when the screen
        // opens.
        et_search.clearFocus();
        MusicFill();

        lv_mp3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Pauses rather than stops, so the player can still be resumed by the screen that
                // is about to start.
                if(MediaPlayerControl.mp!=null) {
                    MediaPlayerControl.mp.pause();
                }
                // Clears the shared player state before a new track is chosen, so the now-playing
                // button does not point at the old one.
                PlayerSeekBar.SetPosition("");
                PlayerSeekBar.SetMusicId("");
                PlayerSeekBar.SetMusicTitle("");
                PlayerSeekBar.SetPlayerType("");
                PlayerSeekBar.SetSeekBarProcess("");
                // al_musicList already holds stripped names, so these replace calls change
                // nothing; the name passed on is the file name without its directory and ".mp3".
                PlayerSeekBar.SetNowPlayMusicId( al_musicList.get(position).toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3", ""));

                int_localPlayer.putExtra("videoTitle",""+al_musicList.get(position).toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3",""));
                int_localPlayer.putExtra("suanCaliyorClick","");
                startActivity(int_localPlayer);

            }
        });

        // Klavyeyi Gizle
        lv_mp3.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Any scroll start or stop hides the soft keyboard.
                hideKeyboard();
            }
        });
        registerForContextMenu(lv_mp3);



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

                // Only "Local" and "Server" types open a player; any other type, including the
                // empty string set by a fresh row tap, does nothing here.
                if(PlayerSeekBar.GetPlayerType().equals("Local")){
                    if(MediaPlayerControl.mp!=null){
                    }
                    int_localPlayer.putExtra("videoTitle",PlayerSeekBar.GetMusicTitle());
                    int_localPlayer.putExtra("suanCaliyorClick","1");
                    startActivity(int_localPlayer);
                }
                else if(PlayerSeekBar.GetPlayerType().equals("Server")){
                    int_serverPlayer.putExtra("videoId",""+PlayerSeekBar.GetMusicId());
                    int_serverPlayer.putExtra("videoTitle",""+PlayerSeekBar.GetMusicTitle());
                    int_serverPlayer.putExtra("suanCaliyorClick","1");
                    startActivity(int_serverPlayer);
                }


            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////

        iv_mp3SortAlfabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_mp3SortAlfabe.setImageResource(R.drawable.alfabetik_aktif);
                iv_mp3SortDate.setImageResource(R.drawable.tarih_pasif);
                iv_mp3SortDate2.setImageResource(R.drawable.tarih_pasif);
                // Each sort button marks itself active, marks the other two inactive, stores its
                // mode and rebuilds the list.
                alphabetDate=1;
                MusicFill();
            }
        });

        iv_mp3SortDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_mp3SortAlfabe.setImageResource(R.drawable.alfabetik_pasif);
                iv_mp3SortDate.setImageResource(R.drawable.tarih_aktif);
                iv_mp3SortDate2.setImageResource(R.drawable.tarih_pasif);
                alphabetDate=2;
                MusicFill();

            }
        });

        iv_mp3SortDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_mp3SortAlfabe.setImageResource(R.drawable.alfabetik_pasif);
                iv_mp3SortDate.setImageResource(R.drawable.tarih_pasif);
                iv_mp3SortDate2.setImageResource(R.drawable.tarih_aktif);
                alphabetDate=3;
                MusicFill();
            }
        });

    }

    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

        // The position is read from the long-pressed row and kept for onContextItemSelected.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        selectMp3Indis = acmi.position;


        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Bir İşlem Seçin");	//BAŞLIK
        // Item 1 plays the file and item 2 deletes it; onContextItemSelected branches on these
        // ids.
        menu.add(Menu.NONE, 1, Menu.NONE, "Oynat"); //GRUP ID , MADDE ID , SIRA , DEĞER
        menu.add(Menu.NONE, 2, Menu.NONE, "Sil"); //GRUP ID , MADDE ID , SIRA , DEĞER
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Ters tarih sıralamasında liste, mp3ler dizisinin tersidir
        int fileIndex = alphabetDate == 3 ? mp3ler.length - 1 - selectMp3Indis : selectMp3Indis;

        if(item.getItemId()==2) {

            // Dosya Silme
            mp3ler[fileIndex].delete();

            // Re-reads the directory so the deleted file disappears and the row positions match
            // mp3ler again.
            MusicFill();
        }
        else if(item.getItemId()==1) {

            // Unlike a plain row tap, this path stops and resets the player before opening the new
            // file.
            if(MediaPlayerControl.mp!=null){
                MediaPlayerControl.mp.pause();
                MediaPlayerControl.mp.stop();
                MediaPlayerControl.mp.reset();
            }
            PlayerSeekBar.SetPosition("");
            PlayerSeekBar.SetMusicId("");
            PlayerSeekBar.SetMusicTitle("");
            PlayerSeekBar.SetPlayerType("");
            PlayerSeekBar.SetSeekBarProcess("");
            // Example: a path ending in "/Cyvalix/Music/song.mp3" becomes "song"; every occurrence
            // of ".mp3" in the name is removed, not only the last one.
            PlayerSeekBar.SetNowPlayMusicId(mp3ler[fileIndex].getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3", ""));

            int_localPlayer.putExtra("videoTitle",""+mp3ler[fileIndex].getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3",""));
            int_localPlayer.putExtra("suanCaliyorClick","");
            startActivity(int_localPlayer);

        }
        return true;
    }

    @Override
    public void onBackPressed(){ }

    @Override
    protected void onResume(){



        // The now-playing button is shown only when some player type has been recorded in
        // PlayerSeekBar; this runs on every return to the screen.
        if (PlayerSeekBar.GetPlayerType().equals("")){
            iv_suanda_calan.setVisibility(View.GONE);
        }
        else {
            iv_suanda_calan.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    private boolean InternetAccess() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);


        // Reports access only if there is an active network that is both available and connected;
        // no network at all yields null here and so false.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        }

        return false;
    }
    // Klavyeyi Gizle
    private void hideKeyboard() {
        View view = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // SES DOSYALARINI LİSTEYE DOLDUR
    private void MusicFill(){

        // Görsel Değişkenler

        lv_mp3	=	findViewById(R.id.lv_mp3);

        File path =  new File(Environment.getExternalStorageDirectory(),"Cyvalix/Music");
        mp3ler = path.listFiles();
        // listFiles gives null when the directory does not exist or cannot be read; an empty array
        // keeps the rest of the method and the index math in onContextItemSelected working.
        if (mp3ler == null) {
            mp3ler = new File[0];
        }

        muzikler.clear();

        if(alphabetDate==1) {
            Arrays.sort(mp3ler, new Comparator<File>(){

                public int compare(File f1, File f2){

                    return f1.getName().compareToIgnoreCase(f2.getName());

                }

            });
        }
        else {
            // Modes 2 and 3 both sort oldest first here; mode 3 gets newest first by walking the
            // array backwards below.
            Arrays.sort(mp3ler, new Comparator<File>(){

                public int compare(File f1, File f2){

                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());

                }

            });
        }

        // Both row lists are rebuilt from scratch in the same order, so a row position means the
        // same file in al_musicList, muzikler and, through fileIndex, mp3ler.
        al_musicList.clear();

        if(alphabetDate!=3) {
            for (int i = 0; i < mp3ler.length; i++) {

                al_musicList.add(mp3ler[i].getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3",""));

                // Local rows carry the fixed id "0" and the fixed text "Time"; only the title
                // comes from the file.
                muzikler.add(new ResultProperty("0", mp3ler[i].getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3",""), "Time"));
            }
        }
        else{

            for (int i = mp3ler.length-1; i >=0 ; i--) {

                al_musicList.add(mp3ler[i].getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3",""));

                muzikler.add(new ResultProperty("0", mp3ler[i].getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory().toString() + "/Cyvalix/Music/", "").replace(".mp3",""), "Time"));
            }

        }

        // A new adapter is set each time, so the list view shows the freshly filled rows.
        SearchResultAdapter mp3Adaptor = new SearchResultAdapter(SearchActivity.this, muzikler);
        lv_mp3.setAdapter(mp3Adaptor);

    }

}
