package app.music.player.service;

/**
 * Stored as 0 to 3 under the gfgdf preference, in this order.
 */
public enum PlayMode {
    NORMAL, SHUFFLE, REPEAT_ALL, REPEAT_ONE
}
