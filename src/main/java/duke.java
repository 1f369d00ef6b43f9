/*
 * MIDlet that loads shared assets and runs the menus around a GameCanvas. The constructor copies
 * image, enemy, weapon and pickup tables, text and audio players into static holders; startApp
 * either resumes after pauseApp or runs startGame, which reads the save record and shows the
 * canvas. showScreen builds each screen through showMenu as a List or a Form, and commandAction
 * routes Back and Select presses by comparing menuState, screenState, menuIndex, returnState and
 * subState. Sound, vibration and reset choices are written back through SaveManager.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class duke extends MIDlet implements CommandListener {
    private Display display;
    private GameCanvas gameCanvas;
    private Command backCommand = null;
    private Command selectCommand = null;
    public Command yesCommand = null;
    public Command noCommand = null;
    private Form form;
    private List list;
    /**
     * menuState is the screenState that showScreen was entered with and subState the choice it was
     * given; commandAction reads both to tell which screen a command came from, while screenState
     * names the screen the next Select builds.
     */
    public int menuState = 0;
    /**
     * When menuIndex equals screenState, Select returns to returnState instead of using the
     * highlighted row. The main menu sets index 0 and screen 1, so Select builds screen 1 from the
     * row; Help sets index 0 and screen 0, so Select goes back to screen 0.
     */
    public int menuIndex = 0;
    public int screenState = 0;
    public int returnState = 0;
    public int subState = 0;
    public static int introCount = 4;
    public static byte levelCount = 11;
    public static byte gunCount = 4;
    /**
     * Each gun array is indexed by gun, 0 to gunCount - 1, in gunNames order. loadResources copies
     * them into SpriteData, where SpritePool uses gunRange as frames in flight, gunSpeeds as
     * pixels per update, gunDamage as the findHit result, and gunSpriteX, gunSpriteY, widths,
     * heights and gunFrameCounts to draw the impact strip.
     */
    public static int[] gunRange = {15, 20, 30, 40};
    public static byte[] gunOffsetX = {0, 48, 0, 0};
    public static byte[] gunOffsetY = {0, 0, 44, 60};
    public static byte[] gunWidths = {12, 12, 20, 40};
    public static byte[] gunHeights = {12, 12, 16, 9};
    public static byte[] gunSpriteX = {0, 48, 40, 0};
    public static byte[] gunSpriteY = {0, 0, 44, 12};
    public static byte[] gunSpriteWidths = {12, 12, 20, 32};
    public static byte[] gunSpriteHeights = {12, 12, 16, 32};
    public static byte[] gunFrameCounts = {3, 3, 2, 3};
    public static byte[] gunSpeeds = {20, 20, 20, 20};
    public static byte[] gunDamage = {1, 2, 3, 5};
    public static String[] gunNames = {"Pistol", "Shotgun", "RPG", "Devastator"};
    public static byte itemTypeCount = 8;
    /**
     * Pickup tables, itemTypeCount entries each, copied into SpriteData's pickup tables in this
     * order.
     */
    public static byte[] itemAmounts = {6, 6, 6, 3, 25, 50, 12, 0};
    public static byte[] itemSpriteX = {80, 0, 28, 60, 113, 96, 100, 96};
    public static byte[] itemSpriteY = {60, 69, 69, 69, 64, 64, 44, 0};
    public static byte[] itemWidths = {16, 28, 32, 36, 18, 17, 20, 22};
    public static byte[] itemHeights = {7, 8, 11, 13, 12, 15, 20, 12};
    public static String[] itemNames = {"Pistol", "Shotgun", "RPG", "Devastator", "Health", "Armor", "Ammo", "Keycard"};
    public static int currentLevel = 0;
    public static int startHealth = 15;
    public static int pickupCount = 0;
    public static int startLives = 2;
    public static int enemyTypeCount = 5;
    /**
     * Enemy tables, enemyTypeCount entries each, copied into Assets by loadResources.
     */
    public static int[] enemyHealth = {2, 10, 100, 200, 7};
    public static byte[] enemyKinds = {1, 0, 2, 3, 2};
    public static byte[] enemySpeeds = {1, 2, 2, 2, 2};
    public static byte[] enemyWidths = {32, 32, 60, 60, 32};
    public static byte[] enemyHeights = {32, 32, 42, 48, 32};
    public static byte[] enemyFrameDelays = {17, 11, 25, 19, 26};
    public static byte[] enemyFrameCounts = {6, 6, 6, 6, 6};
    /**
     * Indexed [enemy type][frame] = {x, y, size}; each type needs at least enemyFrameCounts of
     * that type rows, six here, and size must fit in a byte.
     */
    public static int[][][] enemyFrames = {
        {{0, 0, 4}, {0, 32, 4}, {0, 64, 2}, {63, 64, 2}, {0, 96, 4}, {0, 128, 4}},
        {{0, 0, 3}, {0, 32, 3}, {96, 32, 1}, {96, 0, 1}, {0, 64, 4}, {0, 96, 4}},
        {{0, 0, 3}, {0, 42, 3}, {180, 0, 1}, {180, 42, 1}, {0, 84, 4}, {0, 84, 4}},
        {{0, 0, 4}, {240, 0, 4}, {0, 0, 4}, {240, 0, 4}, {480, 0, 5}, {480, 0, 5}},
        {{0, 0, 4}, {0, 0, 4}, {0, 0, 4}, {0, 0, 4}, {0, 0, 4}, {0, 0, 4}}
    };

    /**
     * The display is set here and used by startGame without a check, so the fresh-start path in
     * startApp depends on this branch having run.
     */
    public duke() {
        if (GameState2.fadeStep != 1) {
            loadResources();
            display = Display.getDisplay(this);
        }
    }

    protected void startApp() {
        // fadeStep is 1 only after pauseApp, so this is a resume. scoreDigits 0, which
        // returnToMain sets, means the menus are up and only the music restarts when sound is on;
        // otherwise a canvas is unpaused and a new thread is started on it.
        if (GameState2.fadeStep == 1) {
            if (GameState2.scoreDigits == 0) {
                if (GameState2.soundOn == 1) {
                    MusicPlayer.playSequence(0);
                }
            } else if (gameCanvas != null) {
                gameCanvas.stopped = false;
                gameCanvas.keyReleased(5);
                new Thread(gameCanvas).start();
            }
            GameState2.fadeStep = 0;
        } else {
            try {
                startGame();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * One outer try covers everything, so a failure such as a missing /duke.png stops loading at
     * that point and leaves the later tables unset. Each audio block has its own try, so a bad
     * audio file only leaves the remaining players in that block null.
     */
    public void loadResources() {
        try {
            GameState.spriteSheet = Image.createImage("/duke.png");
            int i = 0;
            int j = 0;
            int count = enemyTypeCount;
            Assets.enemyImages = new Image[count];
            Assets.enemyHealth = new int[count];
            Assets.enemyKinds = new byte[count];
            Assets.enemySpeeds = new byte[count];
            Assets.enemyWidths = new byte[count];
            Assets.enemyHeights = new byte[count];
            Assets.enemyFrameDelays = new byte[count];
            Assets.enemyFrames = new FrameData[count];
            // Each enemy type gets copies of its stats plus a FrameData filled row by row from
            // enemyFrames.
            for (i = 0; i < count; i++) {
                Assets.enemyHealth[i] = enemyHealth[i];
                Assets.enemyKinds[i] = enemyKinds[i];
                Assets.enemySpeeds[i] = enemySpeeds[i];
                Assets.enemyWidths[i] = enemyWidths[i];
                Assets.enemyHeights[i] = enemyHeights[i];
                Assets.enemyFrameDelays[i] = enemyFrameDelays[i];
                byte frameCount = enemyFrameCounts[i];
                Assets.enemyFrames[i] = new FrameData(frameCount);
                for (j = 0; j < frameCount; j++) {
                    Assets.enemyFrames[i].frameX[j] = enemyFrames[i][j][0];
                    Assets.enemyFrames[i].frameY[j] = enemyFrames[i][j][1];
                    Assets.enemyFrames[i].frameSize[j] = (byte) enemyFrames[i][j][2];
                }
            }
            i = 0;
            j = 0;
            SpriteData.pickupSheet = Image.createImage("/items.png");
            // j now holds the gun count for the SpriteData arrays and, below, the pickup count.
            j = gunCount;
            SpriteData.frameCounts = new int[j];
            SpriteData.hitBoxWidths = new byte[j];
            SpriteData.hitBoxHeights = new byte[j];
            SpriteData.frameOffsetX = new byte[j];
            SpriteData.frameOffsetY = new byte[j];
            SpriteData.frameDelays = new byte[j];
            SpriteData.frameIndexes = new byte[j];
            SpriteData.spriteFlags = new byte[j];
            SpriteData.spriteSizes = new byte[j];
            SpriteData.spriteTypes = new byte[j];
            SpriteData.spriteAnchors = new byte[j];
            SpriteData.spriteSteps = new byte[j];
            SpriteData.spriteLabels = new String[j];
            for (i = 0; i < j; i++) {
                SpriteData.frameCounts[i] = gunRange[i];
                SpriteData.hitBoxWidths[i] = gunOffsetX[i];
                SpriteData.hitBoxHeights[i] = gunOffsetY[i];
                SpriteData.frameOffsetX[i] = gunWidths[i];
                SpriteData.frameOffsetY[i] = gunHeights[i];
                SpriteData.frameDelays[i] = gunSpriteX[i];
                SpriteData.frameIndexes[i] = gunSpriteY[i];
                SpriteData.spriteFlags[i] = gunSpriteWidths[i];
                SpriteData.spriteSizes[i] = gunSpriteHeights[i];
                SpriteData.spriteTypes[i] = gunFrameCounts[i];
                SpriteData.spriteAnchors[i] = gunSpeeds[i];
                SpriteData.spriteSteps[i] = gunDamage[i];
                SpriteData.spriteLabels[i] = gunNames[i];
            }
            j = itemTypeCount;
            SpriteData.pickupValues = new int[j];
            SpriteData.animationIndexes = new byte[j];
            SpriteData.animationOffsets = new byte[j];
            SpriteData.widthTable = new byte[j];
            SpriteData.heightTable = new byte[j];
            SpriteData.pickupNames = new String[j];
            for (i = 0; i < j; i++) {
                SpriteData.pickupValues[i] = itemAmounts[i];
                SpriteData.animationIndexes[i] = itemSpriteX[i];
                SpriteData.animationOffsets[i] = itemSpriteY[i];
                SpriteData.widthTable[i] = itemWidths[i];
                SpriteData.heightTable[i] = itemHeights[i];
                SpriteData.pickupNames[i] = itemNames[i];
            }
            // The text is read one byte at a time and each byte is decoded alone with the default
            // encoding, so only single-byte characters come through as written. A missing file
            // gives a null stream, and the read throws into the outer catch, so the help text and
            // audio are not loaded.
            InputStream creditsStream = getClass().getResourceAsStream("/credits.txt");
            GameState2.creditsText = "";
            byte[] oneByte = new byte[1];
            while (creditsStream.read(oneByte) != -1) {
                GameState2.creditsText = GameState2.creditsText + new String(oneByte);
            }
            creditsStream.close();
            InputStream helpStream = getClass().getResourceAsStream("/help.txt");
            GameState2.helpText = "";
            byte[] helpByte = new byte[1];
            while (helpStream.read(helpByte) != -1) {
                GameState2.helpText = GameState2.helpText + new String(helpByte);
            }
            helpStream.close();
            MusicPlayer.sequencePlayers = new Player[2];
            try {
                for (i = 0; i < 2; i++) {
                    // Loads /0.mid and /1.mid. readResource returns null for a missing file, and
                    // the ByteArrayInputStream then throws, which ends this loop through the catch
                    // below.
                    ByteArrayInputStream stream = new ByteArrayInputStream(readResource("/" + i + ".mid"));
                    MusicPlayer.sequencePlayers[i] = Manager.createPlayer(stream, "audio/midi");
                }
            } catch (Exception ex) {
                System.out.println("midi loading fail!");
            }
            MusicPlayer.clipPlayers = new Player[5];
            try {
                for (i = 0; i < 5; i++) {
                    // Loads /fx0.amr to /fx4.amr; a failure at one index leaves that player and
                    // the later ones null.
                    ByteArrayInputStream stream = new ByteArrayInputStream(readResource("/fx" + i + ".amr"));
                    MusicPlayer.clipPlayers[i] = Manager.createPlayer(stream, "audio/amr");
                }
            } catch (Exception ex) {
                System.out.println("fail load");
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a whole resource through a 1 KB buffer and returns its bytes, or null if the resource
     * is absent or a read fails. The lookup goes through the Thread class, and every path passed
     * here starts with '/', so it resolves from the resource root.
     */
    public static byte[] readResource(String path) {
        byte[] data = null;
        InputStream resourceStream = Thread.currentThread().getClass().getResourceAsStream(path);
        if (resourceStream != null) {
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int read;
                while ((read = resourceStream.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
                out.close();
            } catch (IOException ioe) {
                System.out.println("fail readResource");
                ioe.printStackTrace();
            } finally {
                try {
                    resourceStream.close();
                } catch (IOException ioe) {}
            }
        }
        return data;
    }

    /**
     * First-time setup. The save record is read before any menu so the saved level, soundOn and
     * vibrationOn values are known.
     */
    public void startGame() throws IOException {
        // Fresh random source and counter for GameCanvas2, set before the canvas below is built.
        GameCanvas2.random = new Random();
        GameCanvas2.seedCounter = 0;
        GameState.playerBottom = 12;
        SaveManager.accessRecord((byte) 0);
        GameState2.stateFlag = 0;
        GameState2.livesLeft = 0;
        // Intro images /intro/0.png to /intro/3.png; any that fail to load stay null with no
        // message.
        GameState2.hudImages = new Image[introCount];
        for (int frame = 0; frame < GameState2.hudImages.length; frame++) {
            try {
                GameState2.hudImages[frame] = Image.createImage("/intro/" + frame + ".png");
            } catch (Exception ex) {}
        }
        GameState2.maxLevels = levelCount;
        // Row labels "Level 1" to "Level 11"; the load menu copies its rows from here.
        GameState2.menuLabels = new String[GameState2.maxLevels];
        for (int i = 0; i < GameState2.maxLevels; i++) {
            GameState2.menuLabels[i] = "Level " + (i + 1);
        }
        GameState2.levelNumber = 1;
        // The canvas is created only after the save record, images and labels are set.
        gameCanvas = new GameCanvas(this);
        display.setCurrent(gameCanvas);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Yes ends the MIDlet; No redisplays the last List built, which is the main menu when the
        // exit form came from there.
        if (command == yesCommand) {
            exit();
        } else if (command == noCommand) {
            display.setCurrent(list);
        }
        if (command == List.SELECT_COMMAND || command == selectCommand) {
            // Equal values mark a screen whose Select returns (text pages, the reset prompt, the
            // settings lists and the speed form); otherwise the highlighted row becomes the choice
            // for the screen held in screenState.
            if (menuIndex == screenState) {
                // inputState 1 is set only by the reset prompt, whose Select is labelled Yes; mode
                // 2 rewrites the record with level 0, and the in-memory savedLevel is cleared to
                // match.
                if (GameState2.inputState == 1) {
                    GameState2.inputState = 0;
                    SaveManager.accessRecord((byte) 2);
                    GameState2.savedLevel = 0;
                } else if (menuState == 6 && subState == 2) {
                    // The speed form's OK takes an entry within 2-32; any other keeps the speed.
                    try {
                        // The TextField is the form's only item because that form has no header
                        // text, so index 0 is always it. For example "16" becomes the step, while
                        // "40" or "1" leave moveStep as it was.
                        int speed = Integer.parseInt(((TextField) form.get(0)).getString());
                        if (speed >= 2 && speed <= 32) {
                            GameState.moveStep = speed;
                        }
                    } catch (NumberFormatException ex) {}
                }
                showScreen(returnState);
            } else {
                showScreen(list.getSelectedIndex());
            }
        }
        if (command == backCommand) {
            // menuState 0 means the last screen built was the main menu, whose Back is labelled
            // Quit; it shows a Yes/No form wired to the two commands handled above.
            if (menuState == 0) {
                Form form = new Form("Exit");
                yesCommand = new Command("Yes", Command.CANCEL, 0);
                noCommand = new Command("No", Command.OK, 0);
                form.append("Are you sure?");
                form.addCommand(yesCommand);
                form.addCommand(noCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
            } else if (menuState == 3) {
                showScreen(list.getSelectedIndex());
            } else if (menuState == 6) {
                // Back on a settings list keeps the choice: subState 0 sets sound and starts or
                // stops audio, subState 1 stores the choice in GameState2.vibrationOn; both are
                // then saved.
                if (subState == 0) {
                    GameState2.soundOn = (byte) list.getSelectedIndex();
                    if (GameState2.soundOn == 1) {
                        MusicPlayer.playClip(0);
                    } else {
                        MusicPlayer.stopSequence();
                    }
                } else if (subState == 1) {
                    GameState2.vibrationOn = (byte) list.getSelectedIndex();
                }
                showScreen(returnState);
                SaveManager.accessRecord((byte) 1);
            } else {
                // Other screens go back to the screen named by menuIndex; No closes the reset prompt.
                GameState2.inputState = 0;
                screenState = menuIndex;
                showScreen(returnState);
            }
        }
    }

    /**
     * screenState chooses the screen and choice is the row or option picked on the previous one;
     * menuState and subState record both before showMenu changes the state.
     */
    public void showScreen(int choice) {
        menuState = screenState;
        subState = choice;
        switch (screenState) {
            case 0:
                // Seven rows, then title, back and select labels; row order matches case 1's
                // choices 0 to 6 on the next Select.
                showMenu(new String[]{"New", "Load/Continue", "Reset", "Options", "Help", "Credits", "Exit", "Duke Nukem Mobile", "Quit", "Select"}, 0, 1, 0, 0);
                break;
            case 1:
                switch (choice) {
                    case 0:
                        // New starts at level 1 and goes to the difficulty list, whose screen 2
                        // starts play.
                        GameState2.level = 1;
                        showMenu(new String[]{"Super easy", "Piece of cake", "Let's rock", "Come get some", "Damn I'm good", "Choose Difficulty", "Back", "Play"}, 0, 2, 0, 0);
                        break;
                    case 1:
                        // Reloads the record so the list reflects the latest save.
                        SaveManager.accessRecord((byte) 0);
                        // redrawFlag 1 forces the full list of 11 rows, and the last of them is
                        // renamed Ending below.
                        if (GameState2.redrawFlag == 1) {
                            GameState2.savedLevel = 11;
                        }
                        if (GameState2.savedLevel != 0) {
                            // Rows are savedLevel plus one, except at 10 or 11: savedLevel 3 lists
                            // Level 1 to Level 4, while 10 lists ten rows and 11 lists eleven.
                            int count = GameState2.savedLevel;
                            if (GameState2.savedLevel != 10 && GameState2.savedLevel != 0 && GameState2.savedLevel != 11) {
                                count++;
                            }
                            String[] labels = new String[count + 3];
                            for (int idx = 0; idx < labels.length - 3; idx++) {
                                labels[idx] = GameState2.menuLabels[idx];
                            }
                            if (GameState2.redrawFlag == 1) {
                                labels[labels.length - 4] = "Ending";
                            }
                            labels[labels.length - 1] = "Load";
                            labels[labels.length - 2] = "Back";
                            labels[labels.length - 3] = "Select";
                            showMenu(labels, 0, 5, 0, 0);
                        } else {
                            showMenu(new String[]{"No levels have been saved.", "Load", "", "Back"}, 0, 0, 0, 1);
                        }
                        break;
                    case 2:
                        {
                            // Marks the reset prompt so its Select, labelled Yes, erases the saved
                            // level in commandAction.
                            GameState2.inputState = 1;
                            showMenu(new String[]{"Resetting the game will erase all levels. Are you sure?", "Reset", "No", "Yes"}, 0, 0, 0, 1);
                            break;
                        }
                    case 3:
                        showMenu(new String[]{"Sound", "Vibration", "Speed", "Options", "Back", "Select"}, 0, 6, 0, 0);
                        break;
                    case 4:
                        {
                            // Row 0 is the page text shown as a form header, then the title, an
                            // empty back label and a select labelled Back; either command returns
                            // to the main menu.
                            String[] labels = new String[4];
                            labels[0] = GameState2.helpText;
                            labels[labels.length - 3] = "Help";
                            labels[labels.length - 2] = "";
                            labels[labels.length - 1] = "Back";
                            showMenu(labels, 0, 0, 0, 1);
                            break;
                        }
                    case 5:
                        {
                            String[] labels = new String[4];
                            labels[0] = GameState2.creditsText;
                            labels[labels.length - 3] = "Credits";
                            labels[labels.length - 2] = "";
                            labels[labels.length - 1] = "Back";
                            showMenu(labels, 0, 0, 0, 1);
                            break;
                        }
                    case 6:
                        exit();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // choice here is the difficulty row, 0 to 4.
                GameState.score = 0;
                GameState2.levelNumber = 0;
                GameState2.scoreDigits = 1;
                GameState2.hudImages = null;
                // The new canvas paints at once; until restartLevel loads the level it shows only
                // the title, not the last level's state.
                GameCanvas2.loaded = 0;
                gameCanvas = new GameCanvas(this);
                GameState2.difficulty = (byte) choice;
                display.setCurrent(gameCanvas);
                // The menu state moves to 3 so the next showScreen call builds the gun list.
                menuState = 3;
                menuIndex = 3;
                screenState = 3;
                gameCanvas.restartLevel();
                break;
            case 3:
                {
                    byte gun = 0;
                    // One row per gun slot with its ammo, for example "Pistol (12)"; the select
                    // label is empty and the gun is picked through Back.
                    String[] labels = new String[GameState.gunSlots.length + 3];
                    for (gun = 0; gun < GameState.gunSlots.length; gun++) {
                        labels[gun] = SpriteData.spriteLabels[gun] + " (" + GameState.gunAmmo[gun] + ")";
                    }
                    labels[labels.length - 3] = "Select Gun";
                    labels[labels.length - 2] = "Back";
                    labels[labels.length - 1] = "";
                    showMenu(labels, 3, 4, 0, 0);
                    break;
                }
            case 4:
                // A gun with no ammo is ignored, but play resumes either way.
                if (GameState.gunAmmo[choice] > 0) {
                    GameState.selectedGun = (byte) choice;
                }
                display.setCurrent(gameCanvas);
                menuState = 3;
                menuIndex = 3;
                screenState = 3;
                break;
            case 5:
                // level takes the Load row plus one; row 10 equals maxLevels (11) and
                // starts play at once with choice 0, skipping the difficulty menu.
                GameState2.level = (byte) (choice + 1);
                if (GameState2.level == GameState2.maxLevels) {
                    screenState = 2;
                    showScreen(0);
                } else {
                    // Other rows choose the level and go on to the difficulty list.
                    showMenu(new String[]{"Super easy", "Piece of cake", "Let's rock", "Come get some", "Damn I'm good", "Choose Difficulty", "Back", "Play"}, 0, 2, 0, 0);
                }
                break;
            case 6:
                switch (choice) {
                    case 0:
                        // Two-row exclusive list with the stored value preselected. Its index and
                        // screen are both 1, so Select (Cancel) returns to the options screen
                        // without storing, and Back stores and saves in commandAction.
                        showMenu(new String[]{"Off", "On", "Sound:", "Back", "Cancel"}, 1, 1, 3, 0);
                        break;
                    case 1:
                        showMenu(new String[]{"Off", "On", "Vibration:", "Back", "Cancel"}, 1, 1, 3, 0);
                        break;
                    case 2:
                        showMenu(new String[]{"Change Speed (2-32)", "Set Scroll Speed:", "Cancel", "OK"}, 1, 1, 3, 0);
                        // Two numeric characters at most, preset to the current step; added after
                        // showMenu so it is the form's first item.
                        form.append(new TextField("Change Speed (2-32)", String.valueOf(GameState.moveStep), 2, TextField.NUMERIC));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // The last three entries of items are the title, the back label and the select label.
    private void showMenu(String[] items, int index, int screen, int returnTo, int withHeader) {
        // listMode 0 means a Form; Choice.EXCLUSIVE and Choice.IMPLICIT are both non-zero MIDP
        // constants, so 0 marks "no list".
        byte selected = 0;
        int listMode = 0;
        String[] choices = new String[items.length - 3];
        for (byte idx = 0; idx < choices.length; idx++) {
            choices[idx] = items[idx];
        }
        backCommand = new Command(items[items.length - 2], Command.SCREEN, 1);
        selectCommand = new Command(items[items.length - 1], Command.EXIT, 2);
        // screenState still holds the screen this menu was requested for; it is replaced only at
        // the end of this method.
        switch (screenState) {
            case 3:
                listMode = Choice.EXCLUSIVE;
                selected = GameState.selectedGun;
                break;
            case 6:
                switch (subState) {
                    case 0:
                        listMode = Choice.EXCLUSIVE;
                        selected = GameState2.soundOn;
                        break;
                    case 1:
                        listMode = Choice.EXCLUSIVE;
                        selected = GameState2.vibrationOn;
                        break;
                    default:
                        break;
                }
                break;
            default:
                // A List is used here only when there is no header text; with a header the screen
                // becomes a Form showing items[0].
                if (withHeader == 0) {
                    listMode = Choice.IMPLICIT;
                }
                break;
        }
        if (listMode == 0) {
            form = new Form(items[items.length - 3]);
            if (withHeader != 0) {
                StringItem item = new StringItem(null, items[0]);
                form.append(item);
            }
            display.setCurrent(form);
            form.addCommand(backCommand);
            form.addCommand(selectCommand);
            form.setCommandListener(this);
        } else {
            list = new List(items[items.length - 3], listMode, choices, null);
            display.setCurrent(list);
            list.addCommand(backCommand);
            list.addCommand(selectCommand);
            list.setCommandListener(this);
            // selected must be a valid row; a saved soundOn or vibrationOn outside the list throws
            // IndexOutOfBoundsException.
            list.setSelectedIndex(selected, true);
        }
        // Written last because the switch above must read the previous screenState.
        menuIndex = index;
        screenState = screen;
        returnState = returnTo;
    }

    protected void pauseApp() {
        // Makes the next startApp resume instead of rebuilding, and stops the canvas so startApp
        // can start a new thread on it.
        GameState2.fadeStep = 1;
        if (gameCanvas != null) {
            gameCanvas.stopped = true;
        }
    }

    public void returnToMain() {
        // scoreDigits 0 tells a later resume that the menus, not play, are showing.
        GameState2.scoreDigits = 0;
        if (menuState != 0 && GameState2.soundOn == 1) {
            MusicPlayer.playSequence(0);
        }
        if (gameCanvas != null) {
            gameCanvas.stopped = true;
        }
        GameState2.level = 1;
        // Drops the canvas and intro images before the collection is requested.
        gameCanvas = null;
        GameState2.hudImages = null;
        System.gc();
        menuState = 0;
        menuIndex = 0;
        screenState = 0;
        returnState = 0;
        subState = 0;
        display = Display.getDisplay(this);
        // showScreen(0) builds the main menu into list, which is then made current.
        showScreen(0);
        display.setCurrent(list);
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the MIDlet whatever the unconditional flag; exit and the Yes command both come
        // through here.
        notifyDestroyed();
    }

    public void exit() {
        destroyApp(true);
    }
}
