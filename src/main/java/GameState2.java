import javax.microedition.lcdui.Image;

/**
 * Static state shared across the game. savedLevel stays within 0..maxLevels-1 when a
 * level-ending pickup is taken.
 */
public final class GameState2
{

static byte frameTick = 0;
static Image[] hudImages = null;

	static int screenWidth;                  // game view width
	static int screenHeight;                 // game view height
	static int cameraX;
	static int cameraY;
	static byte stateFlag = 0;
	static byte livesLeft = 0;
	static byte levelNumber = 1;
	static byte phaseFlag = 0;
	static byte pauseFlag = 0;
	static String creditsText = "";
	static String helpText = "";

	static byte difficulty = 0;
	static byte level = 0;
	static byte soundOn = 0;

	static byte vibrationOn = 1;
	static String[] menuLabels = null;
	static byte maxLevels = 0;
	static byte savedLevel = 0;

	static byte inputState = 0;
	static byte fadeStep = 0;
	static byte redrawFlag = 0;
	static byte lastKey = 0;
	static byte touchState = 0;

	static byte scoreDigits = 0;

	static byte musicOn = 0;
	static byte levelStarted = 0;
}
