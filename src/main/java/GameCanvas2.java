import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas' shared state: the loaded level's map, tiles and texts, and the world-to-screen
 * scroll that every drawing class adds to world positions.
 */
public final class GameCanvas2 {
    static Random random = null;
    static int seedCounter = 0;
    static Graphics graphics = null;
    static byte scrollMode = 0;
    static byte stage = 0;
    static byte loaded = 0;
    static String title = "";
    static int titleWidth;
    static String footer = "";
    static int footerLimit;
    static int footerScroll;
    static int mapPixelWidth;
    static int mapPixelHeight;
    static int flags;
    static byte tileWidth;
    static byte tileHeight;
    static int tileColumns;
    static int tileRows;
    static int[][] tileMap = null;
    static byte tileImageCount;
    static Image[] tileImages = null;
    static byte[] tileFrames = null;
    static int objectCount;
    static int minScrollX;
    static int minScrollY;
    static int scrollX;
    static int scrollY;
    static int spawnY;
    static int viewX;
    static int viewStartY;
    static int anchorX;
    static int viewTargetX;
    static int randomOffset;
}
