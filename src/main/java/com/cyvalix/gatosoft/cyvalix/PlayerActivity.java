/*
 * Streams a track into the shared MediaPlayer, or reattaches to it when reopened for the track in
 * progress, and can save the MP3 under Cyvalix/Music for the local player. onCreate first asks a
 * SOAP service whether the file for the video id is ready. Only on a reply of "1" does it point a
 * new player at the archive URL, prepare it asynchronously and start it once prepared. A Handler
 * poll then mirrors position, progress and play state into the views and PlayerSeekBar every
 * second. The download runs in an AsyncTask that writes through musicFile and reports its outcome
 * via soundFileDownload.
 */
package com.cyvalix.gatosoft.cyvalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PlayerActivity extends Activity {

    /**
     * Static so the static start() and pause() reach the views of the most recently created
     * screen.
     */
    static ImageView iv_loading, iv_mp3Download;
    static ImageView iv_playPause;
    static boolean playPauseState = true;
    /**
     * Set only by pause(), so start() resumes only what pause() stopped.
     */
    static boolean myCallStop = false;
    /**
     * True after a user pause or after the end of the track; pause() then does nothing.
     */
    static boolean thisStop = false;
    static boolean pause = false;
    private SeekBar seekbar;
    TimerTask task;
    TextView tv_videoTitle;
    /**
     * 0 while a download runs, -1 after it failed, 1 after it finished.
     */
    int soundFileDownload = 0;
    String videoId = "";
    String videoTitle = "";
    String suanCaliyorClick = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Sends a broadcast with the bare action MyCallReceiver each time this screen is created.
        Intent int_MyCallReceiver = new Intent();
        int_MyCallReceiver.setAction("MyCallReceiver");
        sendBroadcast(int_MyCallReceiver);

        Intent int_PlayerActivity = getIntent();
        Bundle bndl_videoId = int_PlayerActivity.getExtras();
        videoId = bndl_videoId.getString("videoId");
        videoTitle = bndl_videoId.getString("videoTitle");
        suanCaliyorClick = bndl_videoId.getString("suanCaliyorClick");

        tv_videoTitle = findViewById(R.id.tv_videoTitle);
        iv_loading = findViewById(R.id.iv_loading);

        tv_videoTitle.setText(videoTitle);

        seekbar = findViewById(R.id.seekBar);
        iv_playPause = findViewById(R.id.iv_playPause);
        iv_mp3Download = findViewById(R.id.iv_mp3Download);

        // Without a network no request is made and no listeners are set, so the buttons and the
        // seek bar do nothing.
        if(InternetAccess()) {

            try {
                // "1" means the track is already playing and only the screen is reopened
                if(!suanCaliyorClick.equals("1")) {
                    iv_loading.setVisibility(View.VISIBLE);

                    final String NAMESPACE = "http://tempuri.org/";
                    final String SOAP_ACTION = "http://tempuri.org/Mp3Download";
                    final String METHOD_NAME = "Mp3Download";
                    final String URL = "http://media-service.example/WebService.asmx";
                    final String password = "YOUR_SERVICE_PASSWORD";

                    // Builds a SOAP 1.1 request for Mp3Download carrying the video id and
                    // password; dotNet makes ksoap2 serialize it in the form an ASP.NET service
                    // expects.
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                    request.addProperty("videoId", videoId);
                    request.addProperty("password", password);

                    SoapSerializationEnvelope objEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    objEnvelope.dotNet = true;
                    objEnvelope.setOutputSoapObject(request);

                    HttpTransportSE objHttp = new HttpTransportSE(URL);

                    // A blocking call on the calling thread; any exception from it, or from a null
                    // response below, lands in the outer catch and shows the error toast.
                    objHttp.call(SOAP_ACTION, objEnvelope);

                    Object response = objEnvelope.getResponse();

                    String WebServiceRetrun = response.toString();

                    // Only the exact reply "1" counts as ready; any other text shows an error and
                    // leaves the previous player untouched.
                    if(WebServiceRetrun.equals("1")) {
                        String MP3_URL = "http://media-service.example/Arsive/" + videoId + ".mp3";
                        // Released before it is replaced, so only one player holds audio
                        // resources.
                        if (MediaPlayerControl.mp != null) {
                            MediaPlayerControl.mp.release();
                        }
                        MediaPlayerControl.mp = new MediaPlayer();
                        MediaPlayerControl.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // A failure here is only printed; the code still goes on to prepareAsync.
                        try {
                            MediaPlayerControl.mp.setDataSource(MP3_URL);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A new track starts in the playing state, whatever the last one was left in
                        playPauseState = true;
                        thisStop = false;
                        // Returns at once; onPrepared starts playback later, and the loading image
                        // stays until the poll sees a position above zero.
                        MediaPlayerControl.mp.prepareAsync();
                        MediaPlayerControl.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        MediaPlayerControl.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false reports the error as not handled.
                                return false;
                            }
                        });
                        // The first poll runs after 100 ms; later ones follow every 1000 ms.
                        durationHandler.postDelayed(updateSeekBarTime, 100);
                    }else {
                        Toast.makeText(getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
                    }
                }

                // Pauses or resumes and flips the icon; thisStop records a user pause, so the
                // static pause() leaves it alone.
                iv_playPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playPauseState) {
                            MediaPlayerControl.mp.pause();
                            playPauseState = false;
                            iv_playPause.setImageResource(R.drawable.play);
                            pause = true;
                            thisStop = true;
                        } else {
                            MediaPlayerControl.mp.start();
                            playPauseState = true;
                            iv_playPause.setImageResource(R.drawable.pause);
                            pause = false;
                            thisStop = false;
                        }
                    }
                });

                iv_mp3Download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "Downloading Music...", Toast.LENGTH_LONG).show();
                        // Downloads from the same archive URL the player streams, keyed by video
                        // id, but saves under the title, which is the name LocalPlayerActivity
                        // opens.
                        new DownloadFileAsync().execute("http://media-service.example/Arsive/"+ videoId +".mp3");
                    }
                });

                seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Progress runs 0..100, as in LocalPlayerActivity
                        MediaPlayerControl.mp.seekTo(seekBar.getProgress() * MediaPlayerControl.mp.getDuration() / 100);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                });

                // Reopen path: restores the saved millisecond position and the 0..100 progress,
                // then restarts the poll; parse failures land in the outer catch.
                if(suanCaliyorClick.equals("1")){
                    MediaPlayerControl.mp.seekTo(Integer.parseInt(PlayerSeekBar.GetPosition()));
                    seekbar.setProgress(Integer.parseInt(PlayerSeekBar.GetSeekBarProcess()));
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                }
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(getApplicationContext(), "No internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    private Handler durationHandler = new Handler();

    Timer timer = null;
    int progresss = 0;

    private Runnable updateSeekBarTime = new Runnable() {
         public void run() {
            // Polls only while PlayerSeekBar names this video id as now playing; otherwise it does
            // not repost, and polling stops.
            if(PlayerSeekBar.GetNowPlayMusicId().equals(videoId)){
                try {
                     // Example: 45000 ms of 90000 gives 50. A zero duration throws, and the catch
                     // skips the round, but the poll still reposts.
                     int process = MediaPlayerControl.mp.getCurrentPosition()*100/MediaPlayerControl.mp.getDuration();
                     seekbar.setProgress(process);
                     Log.e("Seek", "" + process);
                     PlayerSeekBar.SetPosition(""+MediaPlayerControl.mp.getCurrentPosition());
                     PlayerSeekBar.SetPlayerType("Server");
                     PlayerSeekBar.SetMusicId(videoId);
                     PlayerSeekBar.SetSeekBarProcess(""+process);
                     PlayerSeekBar.SetMusicTitle(videoTitle);
                    // 99 or more counts as finished and shows the replay icon; with a position
                    // above zero, the block below then sets the icon again from isPlaying on the
                    // same round.
                    if(process >= 99){
                        iv_playPause.setImageResource(R.drawable.replay);
                        playPauseState = false;
                        pause = true;
                        thisStop = true;
                    }
                    // A position above zero means playback began, so the loading image goes and
                    // the icon follows the player's real state.
                    if(MediaPlayerControl.mp.getCurrentPosition() > 0) {
                        iv_loading.setVisibility(View.GONE);
                        if(MediaPlayerControl.mp.isPlaying())
                        {
                            iv_playPause.setImageResource(R.drawable.pause);
                            Log.e("Durum","Pause");
                        }else{
                            iv_playPause.setImageResource(R.drawable.play);
                            Log.e("Durum","Play");
                        }
                    }
                } catch (Exception e) {
                }
                durationHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Resumes only what pause() stopped; exceptions, such as from a null player, are swallowed.
     */
    public static void start(){
        try {
            if (myCallStop) {
                MediaPlayerControl.mp.start();
                playPauseState = true;
                iv_playPause.setImageResource(R.drawable.pause);
                pause = false;
                myCallStop = false;
            }
        }catch (Exception e){}
    }

    /**
     * Skipped after a user pause or the end of the track, so a later start() cannot undo a stop
     * the user chose.
     */
    public static void pause(){
        try {
            if (!thisStop) {
                MediaPlayerControl.mp.pause();
                playPauseState = false;
                iv_playPause.setImageResource(R.drawable.play);
                pause = true;
                myCallStop = true;
            }
        }catch (Exception e){}
    }

    /**
     * Fetches one URL into the title's file in the background; soundFileDownload is reset before
     * the work and read after it, both on the UI thread.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            soundFileDownload = 0;
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                // connect() here only serves to read the content length; the bytes come from a
                // second stream opened by openStream().
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                // musicFile throws for titles that resolve outside the music folder, which ends
                // the task with -1.
                OutputStream output = new FileOutputStream(musicFile(videoTitle));

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the reported length; the published values go nowhere, since
                    // onProgressUpdate is empty. A reported length of 0 throws here and marks the
                    // download failed.
                    publishProgress("" + (int)((total*100)/lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure, from connecting to writing, marks the download failed.
                soundFileDownload = -1;
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String unused) {
            // Runs after a failed download too, which keeps its -1 and reports the error.
            if (soundFileDownload == -1) {
                Toast.makeText(getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
                return;
            }
            soundFileDownload = 1;
            Toast.makeText(getApplicationContext(), "Download Complete...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Resolves title + ".mp3" inside Cyvalix/Music, creating the folder, and throws if the
     * canonical path, after ".." or separators, lands outside it.
     */
    private static File musicFile(String title) throws IOException {
        File base = new File(Environment.getExternalStorageDirectory() + "/Cyvalix/Music/").getCanonicalFile();
        base.mkdirs();
        File file = new File(base, title + ".mp3").getCanonicalFile();
        // The added separator rejects a sibling folder such as Music2 as well as a title like ../x
        // that resolves to Cyvalix/x.mp3.
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid music file name");
        }
        return file;
    }

    /**
     * True only when there is an active network that is both available and connected.
     */
    private boolean InternetAccess() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }
}
