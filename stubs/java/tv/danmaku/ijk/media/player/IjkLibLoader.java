/*
 * Stand-in for IjkLibLoader of ijkplayer (tv.danmaku.ijk.media.player), which no registry serves.
 * A loader of the player's native libraries; the stand-in player needs none (it plays through
 * android.media.MediaPlayer), so this only keeps the type callers pass.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
