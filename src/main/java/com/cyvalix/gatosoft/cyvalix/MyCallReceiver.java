package com.cyvalix.gatosoft.cyvalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Pauses the current player while a call rings or is answered and resumes it when the call ends;
 * the players' own pause() and start() leave a track that the user paused alone.
 */
public class MyCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // PlayerActivity's own "MyCallReceiver" broadcast carries no call state and changes nothing
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        boolean server = PlayerSeekBar.GetPlayerType().equals("Server");
        boolean local = PlayerSeekBar.GetPlayerType().equals("Local");

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (server) {
                PlayerActivity.pause();
            } else if (local) {
                LocalPlayerActivity.pause();
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (server) {
                PlayerActivity.start();
            } else if (local) {
                LocalPlayerActivity.start();
            }
        }
    }
}
