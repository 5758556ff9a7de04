package com.cyvalix.gatosoft.cyvalix;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer shared by both player screens; a new track replaces it without
 * releasing the old one.
 */
public class MediaPlayerControl {

    public static MediaPlayer mp;
}
