/**
 * The level's objects, the frame size of each level image, the screen position of the object
 * being drawn, and the roboguns' shot pool.
 */
public final class WorldObjects {
    static int[] imageIndexes = null;
    static int[] objectX = null;
    static int[] objectY = null;
    static byte[] behaviors = null;
    static byte[] frameIndex = null;
    static byte[] shotTimer = null;
    static byte[] imageFrameWidths = null;
    static byte[] imageHeights = null;
    static int screenX;
    static int screenY;
    static SpritePool effects = null;
}
