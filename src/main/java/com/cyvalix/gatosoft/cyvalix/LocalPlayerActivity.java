/*
 * Plays an MP3 already stored under Cyvalix/Music on the device, or, when reopened for the track
 * in progress, just reattaches to it. It drives the single MediaPlayer in MediaPlayerControl. A
 * Handler poll copies the position and a 0..100 progress into PlayerSeekBar each second, which is
 * what a later reopen reads back to restore the seek bar. The static flags and the static
 * start/pause let code without an instance pause and resume playback while keeping a user's own
 * pause intact.
 */
package com.cyvalix.gatosoft.cyvalix;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class LocalPlayerActivity extends Activity {

    /**
     * Static so the static start() and pause() can change the icon; it points at the view of the
     * most recently created screen.
     */
    static ImageView iv_playPause;
    static boolean playPauseState = true;
    /**
     * Set only by pause(), so start() resumes only playback that pause() stopped.
     */
    static boolean myCallStop = false;
    /**
     * True when the user paused or the track reached its end; pause() then leaves the player
     * alone.
     */
    static boolean thisStop = false;
    static boolean pause = false;

    private SeekBar seekbar;

    TextView tv_videoTitle;
    String videoTitle = "";
    String suanCaliyorClick = "";

    /**
     * Last 0..100 progress seen by the listener; it is applied to the player only when the drag
     * ends.
     */
    int t_seekBar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_player);

        seekbar = findViewById(R.id.seekBar);
        iv_playPause = findViewById(R.id.iv_playPause);

        Intent int_LocalPlayerActivity = getIntent();
        Bundle bndl_videoTitle= int_LocalPlayerActivity.getExtras();
        videoTitle = bndl_videoTitle.getString("videoTitle");
        suanCaliyorClick = bndl_videoTitle.getString("suanCaliyorClick");

        tv_videoTitle = findViewById(R.id.tv_videoTitle);
        tv_videoTitle.setText(videoTitle);

        // "1" means the track is already playing and only the screen is reopened
        if(!suanCaliyorClick.equals("1")) {
            // The file name is the title plus ".mp3" under Cyvalix/Music, the same name
            // PlayerActivity writes on download. create() prepares synchronously, so start() can
            // follow at once; it gives null for a file that can't be opened.
            if (MediaPlayerControl.mp != null) {
                MediaPlayerControl.mp.release();
            }
            MediaPlayerControl.mp = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory() + "/Cyvalix/Music/" + videoTitle + ".mp3"));
            if (MediaPlayerControl.mp == null) {
                Toast.makeText(getApplicationContext(), "An error occurred.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            MediaPlayerControl.mp.start();
            // A new track starts in the playing state, whatever the last one was left in
            playPauseState = true;
            thisStop = false;
        }

        // The first poll runs after 100 ms; each later one comes 1000 ms after the last.
        durationHandler.postDelayed(updateSeekBarTime, 100);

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

        if(suanCaliyorClick.equals("1")){
            // Restores the saved position in milliseconds and the saved 0..100 progress; both must
            // be decimal integers or parseInt throws.
            MediaPlayerControl.mp.seekTo(Integer.parseInt(PlayerSeekBar.GetPosition()));
            seekbar.setProgress(Integer.parseInt(PlayerSeekBar.GetSeekBarProcess()));
        }

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scales percent to milliseconds: 25 on a 200000 ms track seeks to 50000 ms.
                MediaPlayerControl.mp.seekTo(t_seekBar * MediaPlayerControl.mp.getDuration() / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                t_seekBar = progress;
            }
        });
    }

    private Handler durationHandler = new Handler();

    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            // The poll runs only while PlayerSeekBar names this title as now playing; otherwise it
            // does not repost, so it stops for good.
            if(PlayerSeekBar.GetNowPlayMusicId().equals(videoTitle)){
            try {
                // Example: 90000 ms into a 180000 ms track gives 50. A zero duration throws here,
                // and the empty catch skips this round.
                int process = MediaPlayerControl.mp.getCurrentPosition()*100/MediaPlayerControl.mp.getDuration();
                seekbar.setProgress(process);
                PlayerSeekBar.SetPosition(""+MediaPlayerControl.mp.getCurrentPosition());
                PlayerSeekBar.SetPlayerType("Local");
                PlayerSeekBar.SetMusicId(videoTitle);
                PlayerSeekBar.SetSeekBarProcess(""+process);
                PlayerSeekBar.SetMusicTitle(videoTitle);
                // 99 or more is treated as the end and switches the button to replay; polling once
                // a second can step past 99 on a short track.
                if(process >= 99){
                    iv_playPause.setImageResource(R.drawable.replay);
                    playPauseState = false;
                    pause = true;
                    thisStop = true;
                }
            }catch (Exception e){}

            // Reposted outside the try, so a failed round still keeps the poll alive.
            durationHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Resumes only if pause() stopped playback; any exception, such as from a null player or view,
     * is swallowed.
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
     * Skips the pause when the user already paused or the track ended, so a later start() cannot
     * resume what the user stopped.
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
}
