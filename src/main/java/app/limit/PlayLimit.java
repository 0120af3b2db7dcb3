/*
 * Plain holder; reason carries one of the three codes listed below.
 */
package app.limit;

/**
 * Why play is limited now: 0 not limited, 1 today's play time is used up, 2 outside the hours
 * the game may be played.
 */
public class PlayLimit {
    public int reason;
}
