/**
 * The level's obstacle boxes in world pixels, count of each.
 */
public final class Obstacles {
    static int count;
    static int[] left = null;
    static int[] top = null;
    static int[] right = null;
    static int[] bottom = null;
}
