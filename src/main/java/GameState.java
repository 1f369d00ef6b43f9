/*
 * Static game state shared across the program with no instance: images, the projectile pool,
 * player position and size, weapons and ammo, score, health, and menu and status values.
 */
import javax.microedition.lcdui.Image;

public final class GameState {
    /**
     * Loaded from /duke.png by duke.loadResources.
     */
    static Image spriteSheet = null;
    static SpritePool projectiles = null;
    static boolean ready = false;
    static int playerX;
    static int playerY;
    static int ammo;
    static int timer;
    static int playerScreenX;
    static int playerScreenY;
    static int cameraX = 0;
    static int fireDelay = 0;
    static int shotCooldown = 0;
    static int unlockCount = 0;
    static int playerRight;
    static int weaponLevel;
    static int enemyCount;
    static int keyCount;
    static int damageTimer;
    static byte playerWidth;
    static byte playerHeight;
    static byte halfWidth;
    static byte halfHeight;
    static byte maxHealth = 100;
    static byte armor = 0;
    static byte playerRow;
    static byte playerFrame;
    static byte rowIndex;
    static byte jumpState;
    /**
     * startGame in duke sets this to 12 before it creates the first canvas.
     */
    static int playerBottom;
    static byte pressCount;
    static byte nextLevel;
    /**
     * Index into gunAmmo; the gun menu in duke moves it only to a gun whose ammo is above 0.
     */
    static byte selectedGun = 0;
    /**
     * Both stay null until assigned. The gun menu takes its row count from gunSlots.length and
     * indexes gunAmmo and SpriteData.spriteLabels with the same gun, so gunAmmo must be at least
     * as long and gunSlots no longer than four entries.
     */
    static byte[] gunSlots = null;
    static int[] gunAmmo = null;
    static byte outOfAmmo = 0;
    static String statusText = "";
    static int navIndex = 0;
    static int viewIndex = 0;
    static byte difficulty = 0;
    static byte cheatMode = 0;
    static byte playState = 0;
    static byte lastWeapon = 0;
    static byte onLastLevel = 0;
    static byte gravity = 0;
    static byte doorState = 0;
    static byte musicOn = 0;
    static byte unitsLeft = 0;
    static byte jumpHeight = 0;
    static byte muted = 0;
    static int score = 0;
    static int health;
    static int lastColumn;
    /** Pixels the player walks per frame. */
    static int moveStep = 8;
    static byte damageTaken;
    static int messageTimer;
    static byte overSwitch;
    static int centerX;
    static int centerY;
    static int messageX;
    static int messageY;
}
