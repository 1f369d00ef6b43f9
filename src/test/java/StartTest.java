/*
 * Launches duke without skipping the splash, then checks the splash, the main menu, Help, Credits
 * and the exit prompt. While a Canvas shows, launch records the current stateFlag value every 20
 * ms. Each of splash images 0 to 3 must therefore be on screen at a poll to count.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start: splash, main menu, Help, Credits and the exit prompt. */
public class StartTest {
    private static boolean[] splashShown = new boolean[4];

    @BeforeClass
    public static void launch() {
        Phone.launch();
        while (!Phone.onList("New")) {
            if (Phone.current() instanceof javax.microedition.lcdui.Canvas) {
                splashShown[Phone.toInt(Phone.get("GameState2", "stateFlag"))] = true;
            }
            Phone.pause(20);
        }
    }

    @Test
    public void splashShowsEachImageThenTheMainMenu() {
        assertArrayEquals(new boolean[] {true, true, true, true}, splashShown);
        assertArrayEquals(new String[] {"New", "Load/Continue", "Reset", "Options", "Help", "Credits", "Exit"}, Phone.rows());
    }

    @Test
    public void helpAndCreditsShowTheirTexts() throws Exception {
        assertEquals(text("/help.txt"), shownText("Help"));
        assertEquals(text("/credits.txt"), shownText("Credits"));
    }

    @Test
    public void backOnTheMainMenuAsksBeforeExiting() {
        // Quit on the main menu opens the "Are you sure?" Form, and No leaves it.
        Phone.command("Quit");
        Phone.await("the exit prompt", () -> Phone.current() instanceof Form);
        Form prompt = (Form) Phone.current();
        assertEquals("Are you sure?", ((StringItem) prompt.get(0)).getText());
        Phone.command("No");
        Phone.await("the main menu", () -> Phone.onList("New"));
    }

    private static String shownText(String row) {
        Phone.menu(row);
        Phone.await(row, () -> Phone.current() instanceof Form);
        Form form = (Form) Phone.current();
        String shown = ((StringItem) form.get(0)).getText();
        // The Form's title must match the menu row picked.
        assertEquals(row, form.getTitle());
        Phone.command("Back");
        Phone.await("the main menu", () -> Phone.onList("New"));
        return shown;
    }

    private static String text(String name) throws Exception {
        // The \A delimiter makes the whole file one token, and the length check keeps an empty
        // resource from matching an empty form.
        try (InputStream in = StartTest.class.getResourceAsStream(name); Scanner all = new Scanner(in, "US-ASCII")) {
            String text = all.useDelimiter("\\A").next();
            assertTrue(text.length() > 0);
            return text;
        }
    }
}
