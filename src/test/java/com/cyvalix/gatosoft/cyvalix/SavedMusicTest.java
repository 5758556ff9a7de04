package com.cyvalix.gatosoft.cyvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SavedMusicTest extends AppTest {

    @Test
    public void launcherListsSavedTitlesAlphabetically() throws Exception {
        save("b song", 3000);
        save("A song", 1000);
        save("c song", 2000);

        assertEquals(Arrays.asList("A song", "b song", "c song"), titles(launch()));
    }

    @Test
    public void missingFolderGivesAnEmptyList() throws Exception {
        assertEquals(Collections.emptyList(), titles(launch()));
    }

    @Test
    public void sortImagesSortByNameOldestAndNewestFirst() throws Exception {
        save("b", 1000);
        save("a", 3000);
        save("c", 2000);
        SearchActivity search = launch();

        search.findViewById(R.id.iv_mp3SortDate).performClick();
        assertEquals(Arrays.asList("b", "c", "a"), titles(search));
        assertSortImages(search, R.drawable.alfabetik_pasif, R.drawable.tarih_aktif, R.drawable.tarih_pasif);

        search.findViewById(R.id.iv_mp3SortDate2).performClick();
        assertEquals(Arrays.asList("a", "c", "b"), titles(search));
        assertSortImages(search, R.drawable.alfabetik_pasif, R.drawable.tarih_pasif, R.drawable.tarih_aktif);

        search.findViewById(R.id.iv_mp3SortAlfabe).performClick();
        assertEquals(Arrays.asList("a", "b", "c"), titles(search));
        assertSortImages(search, R.drawable.alfabetik_aktif, R.drawable.tarih_pasif, R.drawable.tarih_pasif);
    }

    @Test
    public void tappedRowPlaysFollowsSeeksPausesAndEndsOnReplay() throws Exception {
        save("Song", 1000);
        LocalPlayerActivity player = (LocalPlayerActivity) tapRow(launch(), 0);
        assertEquals("Song", ((TextView) player.findViewById(R.id.tv_videoTitle)).getText().toString());
        assertTrue(MediaPlayerControl.mp.isPlaying());

        idle(50100);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(25, seekBar.getProgress());
        assertEquals("Local", PlayerSeekBar.GetPlayerType());

        drag(seekBar, 80);
        assertEquals(160000, MediaPlayerControl.mp.getCurrentPosition());

        player.findViewById(R.id.iv_playPause).performClick();
        assertFalse(MediaPlayerControl.mp.isPlaying());
        assertEquals(R.drawable.play, image(player, R.id.iv_playPause));
        player.findViewById(R.id.iv_playPause).performClick();
        assertTrue(MediaPlayerControl.mp.isPlaying());
        assertEquals(R.drawable.pause, image(player, R.id.iv_playPause));

        idle(39000);
        assertEquals(R.drawable.replay, image(player, R.id.iv_playPause));
    }

    @Test
    public void menuPlaysAndDeletesThatRowsFileInNameAndReverseDateOrder() throws Exception {
        File a = save("a", 3000);
        File b = save("b", 1000);
        save("c", 2000);
        SearchActivity search = launch();

        menuItem(search, 1, "Sil");
        assertFalse(b.exists());
        assertEquals(Arrays.asList("a", "c"), titles(search));

        search.findViewById(R.id.iv_mp3SortDate2).performClick();
        tapRow(search, 1);
        shadowOf(MediaPlayerControl.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        menuItem(search, 0, "Oynat");
        assertEquals("a", ((TextView) follow(search).findViewById(R.id.tv_videoTitle)).getText().toString());
        menuItem(search, 0, "Sil");
        assertFalse(a.exists());
        assertEquals(Collections.singletonList("c"), titles(search));
    }

    @Test
    public void nowPlayingShowsOncePolledAndReopensAtTheSavedPosition() throws Exception {
        save("Song", 1000);
        SearchActivity search = launch();
        assertEquals(View.GONE, search.findViewById(R.id.iv_suanda_calan).getVisibility());
        tapRow(search, 0);
        idle(30100);

        returnTo(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_suanda_calan).getVisibility());
        Object playing = MediaPlayerControl.mp;
        search.findViewById(R.id.iv_suanda_calan).performClick();
        LocalPlayerActivity player = (LocalPlayerActivity) follow(search);

        assertSame(playing, MediaPlayerControl.mp);
        assertTrue(MediaPlayerControl.mp.isPlaying());
        assertEquals(Integer.parseInt(PlayerSeekBar.GetPosition()), MediaPlayerControl.mp.getCurrentPosition());
        assertEquals(15, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void newTrackReleasesTheLastPlayerAndStartsPlayingThoughTheUserPausedIt() throws Exception {
        save("one", 1000);
        save("two", 2000);
        SearchActivity search = launch();
        tapRow(search, 0).findViewById(R.id.iv_playPause).performClick();
        MediaPlayer first = MediaPlayerControl.mp;

        Activity second = tapRow(search, 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        second.findViewById(R.id.iv_playPause).performClick();
        assertFalse(MediaPlayerControl.mp.isPlaying());
    }

    @Test
    public void fileThePlayerCannotOpenShowsAnErrorAndClosesThePlayer() throws Exception {
        music.mkdirs();
        new File(music, "Broken.mp3").createNewFile();
        Activity player = tapRow(launch(), 0);

        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** Long-presses a row and picks an item of the context menu that opens. */
    private static void menuItem(SearchActivity search, int row, String item) {
        ListView list = (ListView) search.findViewById(R.id.lv_mp3);
        idle(0);
        list.showContextMenuForChild(list.getChildAt(row));
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals(item)) {
                menu.clickOnItem(i);
            }
        }
    }

    private static void assertSortImages(SearchActivity search, int alphabet, int date, int reverseDate) {
        assertEquals(alphabet, image(search, R.id.iv_mp3SortAlfabe));
        assertEquals(date, image(search, R.id.iv_mp3SortDate));
        assertEquals(reverseDate, image(search, R.id.iv_mp3SortDate2));
    }
}
