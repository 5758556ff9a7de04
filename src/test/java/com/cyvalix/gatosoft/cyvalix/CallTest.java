package com.cyvalix.gatosoft.cyvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;

public class CallTest extends AppTest {

    LocalPlayerActivity player;

    @Before
    public void playSavedTrack() throws Exception {
        save("Song", 1000);
        player = (LocalPlayerActivity) tapRow(launch(), 0);
        idle(1100);
    }

    @Test
    public void ringingPausesTheTrackAndTheCallsEndResumesIt() {
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(MediaPlayerControl.mp.isPlaying());
        assertEquals(R.drawable.play, image(player, R.id.iv_playPause));

        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(MediaPlayerControl.mp.isPlaying());
        assertEquals(R.drawable.pause, image(player, R.id.iv_playPause));
    }

    @Test
    public void aTrackTheUserPausedStaysPausedThroughACall() {
        player.findViewById(R.id.iv_playPause).performClick();

        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(MediaPlayerControl.mp.isPlaying());
    }
}
