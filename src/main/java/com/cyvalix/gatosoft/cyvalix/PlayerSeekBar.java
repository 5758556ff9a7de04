/*
 * Holds, in static strings, the state the two player screens share: which track is now playing and
 * the last position, progress, id, title and player type a poll recorded.
 */
package com.cyvalix.gatosoft.cyvalix;

public class PlayerSeekBar {

    public static String PlayerType = "";
    public static String MusicId = "";
    public static String MusicTitle = "";
    /**
     * The players poll only while this equals their own id or title, so it decides which screen
     * keeps updating.
     */
    public static String NowPlayMusicId = "";
    /**
     * This and SeekBarProcess hold milliseconds and 0..100 progress as decimal text, parsed back
     * with Integer.parseInt on reopen.
     */
    public static String Position        = "";
    public static String SeekBarProcess = "";

    public static void SetPlayerType(String Type)
    {
        PlayerType = Type;
    }
    public static String GetPlayerType()
    {
        return PlayerType;
    }


    public static void SetMusicTitle(String Title)
    {
        MusicTitle = Title;
    }
    public static String GetMusicTitle()
    {
        return MusicTitle;
    }

    public static void SetMusicId(String Id)
    {
        MusicId = Id;
    }
    public static String GetMusicId()
    {
        return MusicId;
    }

    public static void SetNowPlayMusicId(String Id)
    {
        NowPlayMusicId = Id;
    }
    public static String GetNowPlayMusicId()
    {
        return NowPlayMusicId;
    }

    public static void SetPosition(String position)
    {
        Position = position;
    }
    public static String GetPosition()
    {
        return Position;
    }

    public static void SetSeekBarProcess(String process)
    {
        SeekBarProcess = process;
    }
    public static String GetSeekBarProcess()
    {
        return SeekBarProcess;
    }
}
