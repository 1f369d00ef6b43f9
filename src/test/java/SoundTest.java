import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The handset's sound and vibration, with the silent stand-in players. */
public class SoundTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void firingAndBeingHitWithSoundAndVibrationOn() {
        choose("Sound", "On");
        choose("Vibration", "On");
        Phone.play("New", "Super easy");
        Phone.key('6');
        // The pistol's ammo going from 200 to 199 shows the shot; activeSlot 1 and currentIndex 0
        // are expected after it.
        Phone.await("the shot", () -> ((int[]) Phone.get("GameState", "gunAmmo"))[0] == 199);
        assertEquals(1, Phone.state("MusicPlayer", "activeSlot"));
        assertEquals(0, Phone.state("MusicPlayer", "currentIndex"));

        // Every enemy goes to x 900, so only the spawned shots can hit the player.
        int[] posX = (int[]) Phone.get(Phone.pickups(), "posX");
        for (int i = 0; i < posX.length; i++) {
            posX[i] = 900;
        }
        // With armor 10, the hit takes armor and leaves health at 100; with armor 0, it takes
        // health.
        Phone.set("GameState", "armor", (byte) 10);
        enemyShotAtThePlayer();
        Phone.await("the hit on armor", () -> Phone.state("GameState", "armor") < 10);
        assertEquals(100, Phone.state("GameState", "health"));
        Phone.set("GameState", "armor", (byte) 0);
        enemyShotAtThePlayer();
        Phone.await("the hit on health", () -> Phone.state("GameState", "health") < 100);
        Phone.quit();
    }

    @Test
    public void menuMusicPlaysWithSoundOnAndSoundOffStopsIt() throws Exception {
        choose("Sound", "On");
        // The phone pauses the game and resumes it: the menu music starts again.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // The silent player stays STARTED only with a loop count of -1, so this shows that the
        // menu music was started looping.
        Player music = ((Player[]) Phone.get("MusicPlayer", "sequencePlayers"))[0];
        assertEquals(Player.STARTED, music.getState());
        choose("Sound", "Off");
        assertTrue(music.getState() != Player.STARTED);
    }

    /** Options, the setting, the choice, Back: Back keeps the choice. */
    private static void choose(String setting, String choice) {
        Phone.menu("Options", setting);
        Phone.await(setting, () -> Phone.rowOf(choice) >= 0);
        ((javax.microedition.lcdui.List) Phone.current()).setSelectedIndex(Phone.rowOf(choice), true);
        Phone.command("Back");
        Phone.await("Options", () -> Phone.onList("Sound"));
        Phone.command("Back");
        Phone.await("the main menu", () -> Phone.onList("New"));
    }

    /** An enemy shot that stands inside the player's box. */
    private static void enemyShotAtThePlayer() {
        Object shots = Phone.get("Assets", "enemyShots");
        // spawn gets kind 0 and a point 10 px right of playerX and 20 px below playerY; its other
        // four arguments are 0.
        Phone.call(shots, shots.getClass(), "spawn", (byte) 0, Phone.state("GameState", "playerX") + 10,
            Phone.state("GameState", "playerY") + 20, 0, 0, 0, 0);
    }
}
