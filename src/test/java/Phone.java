import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts duke in MicroEmulator as a player does, then presses its keys and soft keys through the
 * emulator's display, and reads the game's state from the classes that MicroEmulator's MIDlet
 * class loader loaded.
 */
final class Phone {
    static final int KEY_STAR = '*';
    static final int KEY_POUND = '#';

    /** Starts the emulator with an in-memory record store; the splash shows. */
    static void launch() {
        org.microemu.app.Main.main(new String[] {"--rms", "memory", "duke"});
        await("the splash", () -> current() instanceof Canvas);
    }

    /** Launches the game and skips its splash with a key, as any key does. */
    static void start() {
        launch();
        while (!onList("New")) {
            if (current() instanceof Canvas) {
                key('1');
            }
            pause(50);
        }
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** True when a List is showing whose first row is the given text. */
    static boolean onList(String firstRow) {
        Displayable d = current();
        return d instanceof List && ((List) d).size() > 0 && ((List) d).getString(0).equals(firstRow);
    }

    static void press(int key) {
        display().keyPressed(key);
    }

    static void release(int key) {
        display().keyReleased(key);
    }

    static void key(int key) {
        press(key);
        release(key);
    }

    /** Presses the soft key that carries the command with this label on the current screen. */
    static void command(String label) {
        Displayable d = current();
        for (Object c : ((Vector<?>) call(d, Displayable.class, "getCommands")).toArray()) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    static boolean hasCommand(String label) {
        for (Object c : ((Vector<?>) call(current(), Displayable.class, "getCommands")).toArray()) {
            if (((Command) c).getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Picks a row of the current implicit List, as the select key does. */
    static void select(int row) {
        List list = (List) current();
        list.setSelectedIndex(row, true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    /** Picks rows of menus in turn, waiting for each menu to show first. */
    static void menu(String... rows) {
        for (String row : rows) {
            await("a menu with " + row, () -> rowOf(row) >= 0);
            select(rowOf(row));
        }
    }

    /** The rows of the current List. */
    static String[] rows() {
        List list = (List) current();
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    static int rowOf(String row) {
        Displayable d = current();
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                if (((List) d).getString(i).equals(row)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Starts level play from the main menu and skips the level's intro with 6. */
    static void play(String... menuRows) {
        menu(menuRows);
        await("the level to load", () -> toInt(get("GameCanvas2", "loaded")) == 1);
        key('6');
        await("play to begin", () -> hasCommand("Gun") && toInt(get("GameCanvas2", "stage")) == 0);
    }

    /** Leaves play through Pause and Exit for the main menu. */
    static void quit() {
        command("Pause");
        await("Exit", () -> hasCommand("Exit"));
        command("Exit");
        await("the main menu", () -> onList("New"));
    }

    /** Holds a key until the condition holds, then lets it go. */
    static void hold(int key, String what, BooleanSupplier condition) {
        press(key);
        await(what, condition);
        release(key);
    }

    static Object pickups() {
        return get("Assets", "pickups");
    }

    static int state(String cls, String field) {
        return toInt(get(cls, field));
    }

    static Class<?> gameClass(String name) {
        try {
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String cls, String field) {
        return get(null, gameClass(cls), field);
    }

    static Object get(Object target, String field) {
        return get(target, target.getClass(), field);
    }

    static void set(String cls, String field, Object value) {
        try {
            field(gameClass(cls), field).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int toInt(Object number) {
        return ((Number) number).intValue();
    }

    static Object call(Object target, Class<?> cls, String name, Object... args) {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Calls a static method of a game class. */
    static Object callStatic(String cls, String name, Object... args) {
        return call(null, gameClass(cls), name, args);
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Object target, Class<?> cls, String field) {
        try {
            return field(cls, field).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
