package com.cyvalix.gatosoft.cyvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a device does and follows the intents that its activities start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int TRACK_MS = 200000;

    Context context;
    File music;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

    @Before
    public void clearPlayer() {
        context = RuntimeEnvironment.getApplication();
        music = new File(Environment.getExternalStorageDirectory(), "Cyvalix/Music");
        // A device starts the app in a new process, with the players' statics as declared
        MediaPlayerControl.mp = null;
        LocalPlayerActivity.playPauseState = PlayerActivity.playPauseState = true;
        LocalPlayerActivity.thisStop = PlayerActivity.thisStop = false;
        LocalPlayerActivity.myCallStop = PlayerActivity.myCallStop = false;
        PlayerSeekBar.SetPlayerType("");
        PlayerSeekBar.SetNowPlayMusicId("");
    }

    /** The launcher activity of the manifest, started from its launch intent. */
    SearchActivity launch() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (SearchActivity) start(launch);
    }

    /** Starts the activity that {@code from} asked for last. */
    Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return start(next);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Taps a row of the activity's list and starts what the tap asks for. */
    Activity tapRow(Activity list, int row) throws Exception {
        shadowOf((ListView) list.findViewById(R.id.lv_mp3)).performItemClick(row);
        return follow(list);
    }

    /** The user comes back to {@code activity}, as the back key does from the screen it started. */
    void returnTo(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /** Saves a track as the app would, telling the host's player its length as a device reads it. */
    File save(String title, long modified) throws IOException {
        music.mkdirs();
        File file = new File(music, title + ".mp3");
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, android.net.Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        return file;
    }

    static List<String> titles(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_mp3);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_mp3Title)).getText().toString());
        }
        return titles;
    }

    /** The user drags the seek bar to {@code progress} and lets go; the seek completes. */
    static void drag(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The phone's call state changes, as the system broadcasts it. */
    void call(String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
