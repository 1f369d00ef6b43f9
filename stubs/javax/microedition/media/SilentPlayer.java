/*
 * Stand-in for the handset's sound: a Player that plays nothing but keeps MIDP's Player states.
 * A finite loop count has ended by the time start returns; a loop count of -1 stays STARTED
 * until stop. Not packaged with the game.
 */
package javax.microedition.media;

final class SilentPlayer implements Player {
    private final String type;
    private int state = UNREALIZED;
    private int loopCount = 1;

    SilentPlayer(String type) {
        this.type = type;
    }

    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        state = loopCount == -1 ? STARTED : PREFETCHED;
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        if (state == UNREALIZED || state == CLOSED) {
            throw new IllegalStateException();
        }
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return 0;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
        if (count == 0) {
            throw new IllegalArgumentException();
        }
        if (state == STARTED || state == CLOSED) {
            throw new IllegalStateException();
        }
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String type) {
        return null;
    }
}
