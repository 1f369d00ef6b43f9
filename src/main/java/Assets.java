import javax.microedition.lcdui.Image;

/**
 * The enemy tables, indexed by enemy type and filled by duke.loadResources, and the current
 * level's enemy set that GameCanvas fills.
 */
public final class Assets {
    static Image[] enemyImages = null;
    static int[] enemyHealth = null;
    static byte[] enemyKinds = null;
    static byte[] enemySpeeds = null;
    static byte[] enemyWidths = null;
    static byte[] enemyHeights = null;
    static byte[] enemyFrameDelays = null;
    static FrameData[] enemyFrames = null;
    /**
     * The level's enemy types; finalEnemyType is the type that comes last, once the wave is over.
     */
    static byte[] pickupKinds = null;
    static byte finalEnemyType = 0;
    static PickupManager pickups = null;
    static SpritePool enemyShots = null;
}
