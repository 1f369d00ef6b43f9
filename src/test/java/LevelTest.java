/*
 * Plays levels through Phone on one emulator, which start launches before the first test, and
 * asserts on the game's static fields, which Phone reads and writes by reflection. The tests run
 * in name order, and each leaves the game on the main menu for the next. Later tests build on
 * earlier ones: f and g open Level 3 and Level 4 from Load/Continue, which only the code entered
 * in d has unlocked. Arrays fetched with Phone.get are the game's own, so writing into them moves
 * enemies and drops during play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Levels as a player plays them: intro, shooting, the keycard, the code and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void a_levelIntroRunsThenFireStartsPlay() {
        Phone.menu("New", "Super easy");
        Phone.await("the level to load", () -> Phone.state("GameCanvas2", "loaded") == 1);
        assertEquals("Level 1: The Street", Phone.get("GameCanvas2", "title"));
        // A footerScroll past 20 shows that the briefing is moving. Stage stays 1 until 6 ends the
        // intro, and it reads 0 once Gun and Pause are offered.
        Phone.await("the briefing to scroll", () -> Phone.state("GameCanvas2", "footerScroll") > 20);
        assertEquals(1, Phone.state("GameCanvas2", "stage"));
        Phone.key('6');
        Phone.await("play", () -> Phone.hasCommand("Gun") && Phone.hasCommand("Pause"));
        assertEquals(0, Phone.state("GameCanvas2", "stage"));
        Phone.quit();
    }

    @Test
    public void b_shotsTakeAnEnemysHealthAndItsDeathAddsToTheScore() {
        Phone.play("New", "Super easy");
        Object enemies = Phone.pickups();
        int[] posX = (int[]) Phone.get(enemies, "posX");
        int[] startX = (int[]) Phone.get(enemies, "startX");
        int[] health = (int[]) Phone.get(enemies, "pickupPoints");
        byte[] state = (byte[]) Phone.get(enemies, "state");
        // Enemy 1 goes to x 900, out of the line of fire, so every shot can only reach enemy 0.
        posX[1] = startX[1] = 900;
        // On Super easy, enemy 0 starts with 2 health, so two hits kill it. The loop stops when
        // its state leaves 1 or after 40 shots.
        assertEquals(2, health[0]);
        int before = health[0];
        for (int shots = 0; state[0] == 1 && shots < 40; shots++) {
            // The enemy stands a little ahead of the player, in the line of fire.
            posX[0] = startX[0] = Phone.state("GameState", "playerX") + 70;
            ((int[]) Phone.get(enemies, "posY"))[0] = Phone.state("GameState", "playerY") - 5;
            Phone.key('6');
            Phone.pause(300);
            // Each 300 ms takes 1 health or none, since a shot may miss or still be in flight, but
            // never more than 1.
            assertTrue(health[0] == before || health[0] == before - 1);
            before = health[0];
        }
        assertEquals(0, health[0]);
        Phone.await("the score", () -> Phone.state("GameState", "score") == 200);
        // Paused, an enemy that walks partly into the crate (300-332 by 128-144) from either side
        // drops 5 px and turns to the side it came in by.
        Phone.command("Pause");
        Phone.await("Exit", () -> Phone.hasCommand("Exit"));
        int[] posY = (int[]) Phone.get(enemies, "posY");
        int[] startY = (int[]) Phone.get(enemies, "startY");
        // For x 280, the right edge 322 is inside the crate's 300-332, so the enemy came from the
        // left and must face 1. For x 320, the left edge is inside and the right edge 362 is past
        // the crate, so it faces -1. The bottom edge 137 lies in 128-144 both times, and posY goes
        // from 100 to 105.
        for (int x : new int[] {280, 320}) {
            posX[1] = startX[1] = x;
            posY[1] = startY[1] = 100;
            ((int[]) Phone.get(enemies, "rightEdge"))[1] = x + 42;
            ((int[]) Phone.get(enemies, "bottomEdge"))[1] = 137;
            // avoidWalls is called directly for enemy 1, and the pause keeps the game loop from
            // moving it between the set-up and the asserts.
            Phone.call(enemies, enemies.getClass(), "avoidWalls", 1);
            assertEquals(105, posY[1]);
            assertEquals(x < 300 ? 1 : -1, ((byte[]) Phone.get(enemies, "facing"))[1]);
        }
        Phone.command("Exit");
        Phone.await("the main menu", () -> Phone.onList("New"));
    }

    @Test
    public void c_theKeycardEndsTheLevelAndFireStartsTheNext() {
        Phone.play("New", "Super easy");
        // Drop slot 0 becomes kind 7 with state 0, at playerX and 20 px below playerY. The test
        // expects the player to collect it as the keycard.
        Object drops = Phone.pickups();
        ((byte[]) Phone.get(drops, "pickupKind"))[0] = 7;
        ((int[]) Phone.get(drops, "pickupX"))[0] = Phone.state("GameState", "playerX");
        ((int[]) Phone.get(drops, "pickupY"))[0] = Phone.state("GameState", "playerY") + 20;
        ((byte[]) Phone.get(drops, "pickupState"))[0] = 0;
        Phone.await("the keycard message", () -> Phone.state("GameState", "playState") == 1);
        // savedLevel 1 later gives two Load/Continue rows, Level 1 and Level 2.
        assertEquals(1, Phone.state("GameState2", "savedLevel"));
        // 6 is pressed only once lastWeapon reaches 5, the point at which the test counts the
        // message as shown.
        Phone.await("the message to show", () -> Phone.state("GameState", "lastWeapon") >= 5);
        Phone.key('6');
        Phone.await("level 2", () -> "Level 2: The Alley".equals(Phone.get("GameCanvas2", "title"))
            && Phone.state("GameCanvas2", "loaded") == 1);
        Phone.key('6');
        Phone.await("play", () -> Phone.hasCommand("Gun"));
        Phone.quit();
        Phone.menu("Load/Continue");
        Phone.await("the saved levels", () -> Phone.onList("Level 1"));
        assertEquals(2, ((List) Phone.current()).size());
        assertEquals("Level 2", ((List) Phone.current()).getString(1));
        // Backing out of Level 2's difficulty list leaves New at level 1.
        Phone.menu("Level 2");
        Phone.await("the difficulty list", () -> Phone.onList("Super easy"));
        Phone.command("Back");
        Phone.play("New", "Super easy");
        assertEquals("Level 1: The Street", Phone.get("GameCanvas2", "title"));
        Phone.quit();
    }

    @Test
    public void d_theCodeUnlocksEveryLevelAndTheEndingReturnsToTheMenu() {
        Phone.play("New", "Super easy");
        // A 0 out of turn starts the code again.
        Phone.key(Phone.KEY_STAR);
        Phone.key(Phone.KEY_STAR);
        Phone.await("two stars", () -> Phone.state("GameState2", "lastKey") == 2);
        Phone.key('0');
        Phone.await("the code to start again", () -> Phone.state("GameState2", "lastKey") == 0);
        // The code is eight keys, so lastKey reaching 8 means it was accepted.
        int[] code = {Phone.KEY_STAR, Phone.KEY_STAR, Phone.KEY_STAR, Phone.KEY_STAR, Phone.KEY_STAR, '0', Phone.KEY_POUND, '0'};
        for (int key : code) {
            Phone.key(key);
        }
        Phone.await("Levels Unlocked!", () -> Phone.state("GameState2", "lastKey") == 8);
        Phone.quit();
        Phone.menu("Load/Continue");
        Phone.await("every level", () -> Phone.onList("Level 1"));
        assertArrayEquals(new String[] {"Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6",
            "Level 7", "Level 8", "Level 9", "Level 10", "Ending"}, Phone.rows());
        // Row 10 is Ending. There the view scrolls on its own, object 0 moves left, and the game
        // returns to the main menu without a key.
        Phone.select(10);
        Phone.await("the ending", () -> Phone.state("GameCanvas2", "loaded") == 1 && Phone.state("GameState", "onLastLevel") == 1);
        int scrollY = Phone.state("GameCanvas2", "scrollY");
        int objectX = ((int[]) Phone.get("WorldObjects", "objectX"))[0];
        Phone.await("the view to scroll up", () -> Phone.state("GameCanvas2", "scrollY") > scrollY);
        assertTrue(((int[]) Phone.get("WorldObjects", "objectX"))[0] < objectX);
        Phone.await("the main menu", () -> Phone.onList("New"));
    }

    @Test
    public void e_thePhonesPauseAndResumeRunTheGameAgain() throws Exception {
        Phone.play("New", "Super easy");
        // After the MIDlet is paused and resumed, holding 5 must still move the player, which
        // shows the game loop runs again.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        int start = Phone.state("GameState", "playerX");
        Phone.hold('5', "the player to walk", () -> Phone.state("GameState", "playerX") > start);
        Phone.quit();
    }

    @Test
    public void f_firingOnTheSwitchTurnsTheRobogunsOff() {
        Phone.play("Load/Continue", "Level 3", "Super easy");
        Phone.hold('5', "the switch", () -> Phone.state("GameState", "playerX") > 170);
        Phone.await("the switch's message", () -> Phone.state("GameState", "overSwitch") == 1);
        // 6 is held, firing, until no object has behavior 3, the value the test takes for a
        // running robogun.
        Phone.hold('6', "the roboguns to stop", () -> {
            for (byte behavior : (byte[]) Phone.get("WorldObjects", "behaviors")) {
                if (behavior == 3) {
                    return false;
                }
            }
            return true;
        });
        Phone.quit();
    }

    @Test
    public void g_aShotOnTheBarrelSetsOffTheExplosionAndTheGameIsOver() {
        Phone.play("Load/Continue", "Level 4", "Super easy");
        // Every enemy goes to x 0 and moveStep to 32, so the walk to the barrel is fast and clear.
        int[] posX = (int[]) Phone.get(Phone.pickups(), "posX");
        for (int i = 0; i < posX.length; i++) {
            posX[i] = 0;
        }
        Phone.set("GameState", "moveStep", 32);
        Phone.hold('5', "the barrel ahead", () -> Phone.state("GameState", "playerX") > 600);
        // 2 lowers playerY until it is under 106, level with the barrel.
        Phone.hold('2', "the barrel's height", () -> Phone.state("GameState", "playerY") < 106);
        Phone.key('6');
        // The explosion sets doorState 1 and playState -1, the dying state. After that, -2 with
        // Exit is GAME OVER.
        Phone.await("the explosion", () -> Phone.state("GameState", "doorState") == 1);
        assertEquals(-1, Phone.state("GameState", "playState"));
        Phone.await("GAME OVER", () -> Phone.state("GameState", "playState") == -2 && Phone.hasCommand("Exit"));
        Phone.command("Exit");
        Phone.await("the main menu", () -> Phone.onList("New"));
        // Step 8 is put back for the tests that follow.
        Phone.set("GameState", "moveStep", 8);
    }

    @Test
    public void h_theGunListAndKey3PickOnlyGunsWithAmmo() {
        Phone.play("New", "Super easy");
        pickGun(1);
        assertEquals(1, Phone.state("GameState", "selectedGun"));
        // Row 2 leaves gun 1 selected, as the test expects for a gun without ammo.
        pickGun(2);
        assertEquals(1, Phone.state("GameState", "selectedGun"));
        // From gun 1, key 3 lands on gun 0, so the search for the next gun with ammo wraps round.
        Phone.key('3');
        Phone.await("the next gun with ammo", () -> Phone.state("GameState", "selectedGun") == 0);
        Phone.quit();
    }

    @Test
    public void i_pauseHoldsTheGameUntilResume() {
        Phone.play("New", "Super easy");
        Phone.command("Pause");
        Phone.await("Resume", () -> Phone.hasCommand("Resume") && Phone.hasCommand("Exit"));
        int start = Phone.state("GameState", "playerX");
        Phone.press('5');
        Phone.pause(300);
        Phone.release('5');
        assertEquals(start, Phone.state("GameState", "playerX"));
        Phone.command("Resume");
        Phone.await("play", () -> Phone.hasCommand("Gun") && Phone.hasCommand("Pause"));
        Phone.hold('5', "the player to walk", () -> Phone.state("GameState", "playerX") > start);
        Phone.quit();
    }

    @Test
    public void j_healthRunningOutEndsTheGame() {
        Phone.play("New", "Super easy");
        Phone.set("GameState", "health", 0);
        Phone.await("the death", () -> Phone.state("GameState", "playState") == -1);
        // The clock starts only once the death is seen. The 3000 ms bound therefore stays under
        // the 4.4 s that 44 frames at 10 a second take.
        long start = System.currentTimeMillis();
        Phone.await("the commands to go", () -> !Phone.hasCommand("Gun") && !Phone.hasCommand("Pause"));
        Phone.await("GAME OVER", () -> Phone.state("GameState", "playState") == -2 && Phone.hasCommand("Exit"));
        // The death row plays 44 frames at 10 frames a second.
        assertTrue(System.currentTimeMillis() - start > 3000);
        Phone.command("Exit");
        Phone.await("the main menu", () -> Phone.onList("New"));
    }

    /** Gun, a row of the gun list, Back. */
    private static void pickGun(int row) {
        Phone.command("Gun");
        // The labels carry each gun's ammo: the pistol holds 200 and the shotgun 12.
        Phone.await("the gun list", () -> Phone.onList("Pistol (200)"));
        assertEquals("Shotgun (12)", ((List) Phone.current()).getString(1));
        ((List) Phone.current()).setSelectedIndex(row, true);
        // Back returns to play and keeps the row picked, which is how the gun gets selected.
        Phone.command("Back");
        Phone.await("play", () -> Phone.hasCommand("Gun"));
    }
}
