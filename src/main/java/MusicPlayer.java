/*
 * Plays one audio track at a time from two player arrays: a looping sequence slot and a one-shot
 * clip slot. activeSlot records which array the current track came from and currentIndex its
 * position, with -1 meaning nothing is playing. stopCurrent uses both to stop and release that
 * track before another one starts. playBlocked holds back clip starts but not sequence starts.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer
{
    static Player[] sequencePlayers = null;
    static Player[] clipPlayers = null;
    /**
     * 0 selects sequencePlayers and 1 selects clipPlayers; it only matters while currentIndex is
     * not -1.
     */
    static int activeSlot = 0;

    static int currentIndex = -1;
    static int playBlocked = 0;

    public static void stopCurrent() {
        if (currentIndex != -1) {
            if (activeSlot == 0) {
                try {
                    sequencePlayers[currentIndex].stop();
                    sequencePlayers[currentIndex].deallocate();
                } catch (MediaException mediaexception) {}
            } else {
                try {
                    clipPlayers[currentIndex].stop();
                    clipPlayers[currentIndex].deallocate();
                } catch (MediaException mediaexception1) {}
            }
            currentIndex = -1;
        }
    }

    /**
     * Replaying the current sequence rewinds it in place instead of prefetching it again; if that
     * fails, the track is stopped and released.
     */
    public static void playSequence(int i) {
        if (activeSlot == 0 && i == currentIndex) {
            try {
                sequencePlayers[i].stop();
                sequencePlayers[i].setMediaTime(0L);
                sequencePlayers[i].setLoopCount(-1);
                sequencePlayers[i].start();
            } catch (MediaException mediaexception) {
                stopCurrent();
            }
        } else {
            stopCurrent();
            try {
                sequencePlayers[i].prefetch();
                sequencePlayers[i].setLoopCount(-1);
                sequencePlayers[i].start();
                // Recorded only after start succeeds; on failure currentIndex stays -1 from
                // stopCurrent, and the player is released here.
                activeSlot = 0;
                currentIndex = i;
            } catch (MediaException mediaexception1) {
                sequencePlayers[i].deallocate();
            }
        }
    }

    /**
     * Stops slot 0 and the current sequence without releasing them or clearing currentIndex, so a
     * later playSequence with the same index restarts it from the beginning.
     */
    public static void stopSequence()
    {
        try {
            sequencePlayers[0].stop();
            if (activeSlot == 0 && currentIndex != -1) {
                sequencePlayers[currentIndex].stop();
            }
        } catch (MediaException mediaexception) {}
    }

    public static void playClip(int i)
    {
        if (activeSlot == 1 && i == currentIndex) {
            // A clip that is already current is only resumed when it is not STARTED; its media
            // time is not rewound.
            if (clipPlayers[i].getState() != Player.STARTED) {
                try {
                    if (playBlocked == 0) {
                        clipPlayers[i].start();
                    }
                } catch (MediaException mediaexception) {
                    try {
                        clipPlayers[i].stop();
                    } catch (MediaException mediaexception2) {

                        stopCurrent();
                    }
                }
            }
        } else {
            stopCurrent();
            try
            {
                // While playBlocked is nonzero, the previous track is still stopped, but nothing
                // new starts and currentIndex stays -1.
                if (playBlocked == 0) {
                    clipPlayers[i].prefetch();
                    clipPlayers[i].setLoopCount(1);
                    clipPlayers[i].setMediaTime(0L);
                    clipPlayers[i].start();
                    activeSlot = 1;
                    currentIndex = i;
                }
            } catch (MediaException mediaexception1) {
                clipPlayers[i].deallocate();
            }
        }
    }
}
