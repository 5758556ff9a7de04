package com.cyvalix.gatosoft.cyvalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a device does and follows the intents that its activities start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final int TRACK_MS = 200000;

    Context context;
    File music;

    @Before
    public void clearPlayer() {
        context = RuntimeEnvironment.getApplication();
        music = new File(Environment.getExternalStorageDirectory(), "Cyvalix/Music");
        MediaPlayerControl.mp = null;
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
        return Robolectric.buildActivity(type, intent).setup().get();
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

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
