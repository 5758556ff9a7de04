package com.cyvalix.gatosoft.cyvalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.tempuri.WebService;

/** The online jobs, with the service's stand-in answering on a loopback port through the proxy settings. */
public class OnlineTest extends AppTest {

    static final byte[] MP3 = "ID3 not really an mp3".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    HttpServer service;

    @Before
    public void startService() throws Exception {
        Files.write(folder.newFile("catalog.tsv").toPath(),
                "42\tLove Song\t3:25\n43\tLove Lost\t2:10\n44\t../Escape\t1:00\n".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.newFile("42.mp3").toPath(), MP3);
        Files.write(folder.newFile("44.mp3").toPath(), MP3);
        service = WebService.start(folder.getRoot(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + service.getAddress().getPort());
        for (String id : new String[] {"42", "44"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media-service.example/Arsive/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(TRACK_MS, 500));
        }
    }

    @After
    public void stopService() {
        service.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void searchListsTheServicesTitlesAndOpensTheTappedOne() throws Exception {
        Activity results = search(launch(), "love");
        assertEquals(Arrays.asList("Love Song", "Love Lost"), titles(results));

        shadowOf((ListView) results.findViewById(R.id.lv_mp3)).performItemClick(1);
        Intent player = shadowOf(results).getNextStartedActivity();
        assertEquals("43", PlayerSeekBar.GetNowPlayMusicId());
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("43", player.getStringExtra("videoId"));
        assertEquals("Love Lost", player.getStringExtra("videoTitle"));
    }

    @Test
    public void searchAnswersEmptyTextNoResultsAFailingServiceAndNoNetwork() throws Exception {
        SearchActivity search = launch();
        search.findViewById(R.id.ib_search).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());

        assertEquals(Collections.emptyList(), titles(search(search, "nothing like it")));
        assertTrue(ShadowToast.showedToast("No results."));

        service.stop(0);
        Activity results = search(search, "love");
        assertEquals(SearchActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());

        noNetwork();
        ((EditText) search.findViewById(R.id.et_search)).setText("love");
        search.findViewById(R.id.ib_search).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedResultStreamsFollowsSeeksPausesAndIsReleasedForTheNext() throws Exception {
        Activity results = search(launch(), "love song");
        PlayerActivity player = (PlayerActivity) tapRow(results, 0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_loading).getVisibility());
        assertEquals(DataSource.toDataSource("http://media-service.example/Arsive/42.mp3"),
                shadowOf(MediaPlayerControl.mp).getDataSource());

        idle(40100);
        assertTrue(MediaPlayerControl.mp.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.iv_loading).getVisibility());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(19, seekBar.getProgress());
        assertEquals("Server", PlayerSeekBar.GetPlayerType());

        drag(seekBar, 50);
        assertEquals(100000, MediaPlayerControl.mp.getCurrentPosition());

        player.findViewById(R.id.iv_playPause).performClick();
        assertFalse(MediaPlayerControl.mp.isPlaying());
        player.findViewById(R.id.iv_playPause).performClick();
        assertTrue(MediaPlayerControl.mp.isPlaying());

        MediaPlayer first = MediaPlayerControl.mp;
        tapRow(results, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void streamAnswersAMissingTrackAFailingServiceAndNoNetworkWithToasts() throws Exception {
        openResult("love lost");
        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast());
        assertNull(MediaPlayerControl.mp);

        Activity results = search(launch(), "love");
        service.stop(0);
        ShadowToast.reset();
        tapRow(results, 0);
        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast());

        shadowOf((ListView) results.findViewById(R.id.lv_mp3)).performItemClick(0);
        noNetwork();
        follow(results);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(MediaPlayerControl.mp);
    }

    @Test
    public void downloadSavesTheArchivesMp3IntoTheSavedList() throws Exception {
        assertFalse(music.exists());
        PlayerActivity player = openResult("love song");
        player.findViewById(R.id.iv_mp3Download).performClick();

        awaitToast("Download Complete...");
        assertArrayEquals(MP3, Files.readAllBytes(new File(music, "Love Song.mp3").toPath()));
        assertEquals(Collections.singletonList("Love Song"), titles(launch()));
    }

    @Test
    public void downloadRefusesATitleOutsideTheMusicFolder() throws Exception {
        PlayerActivity player = openResult("escape");
        player.findViewById(R.id.iv_mp3Download).performClick();

        awaitToast("An error occurred.");
        assertFalse(new File(music.getParentFile(), "Escape.mp3").exists());
        assertFalse(ShadowToast.showedToast("Download Complete..."));
    }

    @Test
    public void nowPlayingOnEitherListReopensTheStreamAtTheSavedPosition() throws Exception {
        SearchActivity search = launch();
        Activity results = search(search, "love song");
        tapRow(results, 0);
        idle(20100);
        Object playing = MediaPlayerControl.mp;

        for (Activity list : new Activity[] {results, search}) {
            returnTo(list);
            assertEquals(View.VISIBLE, list.findViewById(R.id.iv_suanda_calan).getVisibility());
            list.findViewById(R.id.iv_suanda_calan).performClick();
            PlayerActivity player = (PlayerActivity) follow(list);
            assertSame(playing, MediaPlayerControl.mp);
            assertEquals(Integer.parseInt(PlayerSeekBar.GetPosition()), MediaPlayerControl.mp.getCurrentPosition());
            assertEquals(Integer.parseInt(PlayerSeekBar.GetSeekBarProcess()), ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
            idle(5000);
        }
    }

    @Test
    public void nowPlayingOnTheResultsReopensASavedTrackInTheLocalPlayer() throws Exception {
        save("Saved", 1000);
        SearchActivity search = launch();
        tapRow(search, 0);
        idle(1100);

        Activity results = search(search, "love");
        results.findViewById(R.id.iv_suanda_calan).performClick();
        Intent player = shadowOf(results).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Saved", player.getStringExtra("videoTitle"));
    }

    @Test
    public void callPausesTheStreamAndResumesItAfterwards() throws Exception {
        openResult("love song");
        idle(1100);

        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(MediaPlayerControl.mp.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(MediaPlayerControl.mp.isPlaying());
    }

    /** Types the text into the launcher's search box and opens the result screen it starts. */
    private Activity search(SearchActivity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.ib_search).performClick();
        return follow(search);
    }

    private PlayerActivity openResult(String text) throws Exception {
        return (PlayerActivity) tapRow(search(launch(), text), 0);
    }

    private void noNetwork() {
        shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The download runs on a background thread and reports on the main one. */
    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
