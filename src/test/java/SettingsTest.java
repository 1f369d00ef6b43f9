/*
 * Checks Options' Speed setting and the Reset prompt through Phone, on one emulator launched in
 * start; each test leaves it on the main menu. enterSpeed returns what the speed field held before
 * the entry, so each call also shows what the call before it stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Options, Speed and the reset prompt. */
public class SettingsTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void theSpeedSetInOptionsIsHowFarThePlayerWalksAFrame() {
        assertEquals("8", enterSpeed("16"));
        Phone.play("New", "Super easy");
        int start = Phone.state("GameState", "playerX");
        Phone.press('5');
        // playerX is read every 5 ms while 5 is held. Each reading must be start plus a multiple
        // of 16, and seen rises on each new step: 1 at start+16, 2 at start+32, and 3 at start+48,
        // which ends the loop.
        for (int seen = 0; seen < 3; ) {
            int x = Phone.state("GameState", "playerX");
            assertEquals(0, (x - start) % 16);
            if (x != start + seen * 16) {
                seen++;
            }
            Phone.pause(5);
        }
        Phone.release('5');
        // The phone's left arrow (MicroEmulator's code -3) walks left.
        int right = Phone.state("GameState", "playerX");
        Phone.hold(-3, "the left arrow to walk", () -> Phone.state("GameState", "playerX") < right);
        Phone.quit();
        // An empty or out-of-range entry keeps the speed.
        assertEquals("16", enterSpeed(""));
        assertEquals("16", enterSpeed("40"));
        // The 16 returned here is what shows that 40 was refused.
        assertEquals("16", enterSpeed("16"));
    }

    @Test
    public void declinedResetKeepsTheSavedLevelAndConfirmedResetErasesIt() {
        // savedLevel 3 is stored through SaveManager.accessRecord with 1. It gives four
        // Load/Continue rows, Level 1 to Level 4, for the declined reset to keep.
        Phone.set("GameState2", "savedLevel", (byte) 3);
        Phone.callStatic("SaveManager", "accessRecord", (byte) 1);
        Phone.menu("Reset");
        Phone.await("the reset prompt", () -> Phone.current() instanceof Form);
        Phone.command("No");
        Phone.await("the main menu", () -> Phone.onList("New"));
        Phone.menu("Help");
        Phone.await("Help", () -> Phone.current() instanceof Form);
        Phone.command("Back");
        Phone.menu("Load/Continue");
        Phone.await("the saved levels", () -> Phone.onList("Level 1"));
        assertEquals(4, ((List) Phone.current()).size());
        Phone.command("Back");

        Phone.menu("Reset");
        Phone.await("the reset prompt", () -> Phone.current() instanceof Form);
        // After Yes, Load/Continue shows a Form saying no level is saved, in place of the list.
        Phone.command("Yes");
        Phone.menu("Load/Continue");
        Phone.await("no saved level", () -> Phone.current() instanceof Form);
        assertEquals("No levels have been saved.", ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.command("Back");
        Phone.await("the main menu", () -> Phone.onList("New"));
    }

    /** Options, Speed, the entry, OK; returns what the field held before. */
    private static String enterSpeed(String entry) {
        Phone.menu("Options", "Speed");
        Phone.await("the speed form", () -> Phone.current() instanceof Form);
        TextField field = (TextField) ((Form) Phone.current()).get(0);
        assertEquals("Change Speed (2-32)", field.getLabel());
        assertTrue((field.getConstraints() & TextField.NUMERIC) != 0);
        String shown = field.getString();
        field.setString(entry);
        Phone.command("OK");
        Phone.await("Options", () -> Phone.onList("Sound"));
        Phone.command("Back");
        Phone.await("the main menu", () -> Phone.onList("New"));
        return shown;
    }
}
