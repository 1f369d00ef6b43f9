/**
 * Holds one animation as three parallel arrays of x, y and a byte size, each count long;
 * loadResources in duke builds one per enemy type.
 */
public final class FrameData {
    int[] frameX = null;
    int[] frameY = null;
    byte[] frameSize = null;

    public FrameData(byte count) {
        this.frameX = new int[count];
        this.frameY = new int[count];
        this.frameSize = new byte[count];
    }
}
