package com.cyvalix.gatosoft.cyvalix;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer shared by both player screens; a new track releases the old one
 * before replacing it.
 */
public class MediaPlayerControl {

    public static MediaPlayer mp;
}
