/*
 * Runs the game screen: the constructor starts a thread that requests a paint about ten times a
 * second, and paint draws whichever phase the shared GameState, GameState2 and GameCanvas2 fields
 * select. The phases are a picture slideshow, a level title and intro, play, a keycard prompt,
 * death and game over. restartLevel reads a .dml level file through loadLevel, then sets up the
 * player, the visible tile window and the pickups, and sets loaded last. Key and command callbacks
 * mostly set shared fields such as scrollMode, viewTargetX and stateFlag, or swap the soft
 * commands. On the next frame, paint carries out movement, collisions, damage and drawing through
 * drawPlayer and drawWorld.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The class is both the screen and its frame loop: key, command and paint callbacks run on the
 * platform's event thread, while run only asks for paints and waits for them.
 */
public final class GameCanvas extends Canvas implements CommandListener, Runnable
{

	/**
	 * Used to leave the game through returnToMain, exit and showScreen, and to get the Display for
	 * vibration.
	 */
	public duke midlet;
	/**
	 * Soft command whose label follows the phase: Pause, Resume, or Exit after game over. It is
	 * null once the death sequence has removed it.
	 */
	public Command mainCommand=null;
	/**
	 * Second soft command: Gun during play, Exit while paused.
	 */
	public Command gunCommand=null;
	/**
	 * Shown only while the first level loads; it is removed when the play commands go on.
	 */
	private Command loadingCommand=null;
	/**
	 * Setting it true ends run's loop, and paint then draws nothing.
	 */
	boolean stopped=false;
	/**
	 * Lets the game-over screen swap in its Exit command once.
	 */
	private boolean showExitCommand=true;
	/**
	 * While true, paint draws only the pause box and keyPressed ignores keys.
	 */
	private boolean paused = false;
	/**
	 * True while the normal intro is drawn. Its first intro frame swaps the commands, and
	 * drawWorld holds back effect updates while it is set.
	 */
	private boolean hudDrawn = false;

	/**
	 * GameState2.cameraX and cameraY hold the screen centre, which is used to centre text and as
	 * the centred view target. The thread starts last, after the listener is set, so the first
	 * paint finds the screen sizes and commands in place.
	 */
	public GameCanvas(duke midletArg) {
		midlet = midletArg;
		GameState2.screenWidth = getWidth();
		GameState2.screenHeight = getHeight();
	 	GameState2.cameraX=(GameState2.screenWidth/2);
		GameState2.cameraY=GameState2.screenHeight/2;
		GameCanvas2.scrollMode = 0;
		
		if(GameState2.levelNumber==0){
               loadingCommand= new Command("Loading..", Command.EXIT, 1);
               addCommand(loadingCommand);
    	}
    	

		setCommandListener(this);
		
		stopped=false;
				
	

	new Thread( this ).start();
	}

	/**
	 * Both field initializers run before the constructor body, so frameDelay (1000/10 = 100 ms) is
	 * ready before the thread starts. It is not recomputed if fps changes later.
	 */
	public int fps=10;
	public int frameDelay = 1000/fps;

	
	/**
	 * Each pass repaints and waits for paint through serviceRepaints, then sleeps out the rest of
	 * frameDelay (at least 10 ms), so the game runs at fps frames a second. The loop ends only
	 * when stopped is set.
	 */
	public void run()
	{

	
	while(!stopped){
	
	// cab marks the start of the frame so that the sleep can subtract the draw time: a 30 ms paint
	// leads to a 70 ms sleep, and a 150 ms paint still sleeps 10 ms.
	long cab = System.currentTimeMillis();
	
	GameState2.frameTick=1;
	repaint();

	// serviceRepaints blocks until paint has run, so each pass does one paint and the measured
	// time includes it.
	serviceRepaints();


	long elapsed = System.currentTimeMillis() - cab;

	try{
	Thread.sleep(Math.max(10, frameDelay - elapsed));
	}catch(Exception e){e.printStackTrace();}

     }
	}

 

	
	/**
	 * Loads /foe/<num>.png into Assets.enemyImages once. A failed load is printed and leaves the
	 * slot null, so a later call tries again.
	 */
	public static void loadImage(int num)
	{	
		if (Assets.enemyImages[num]==null)
	{
	
		try
		{
 		Assets.enemyImages[num]=Image.createImage("/foe/"+num+".png");
			
		} catch (Exception e) {e.printStackTrace();}

	
	 }
	}


//////////////////////////////////////////////////////////

	public void loadLevel(String levelName) throws IOException
	{
		// loaded and levelStarted are reset first, so paint shows only the title, and the end of
		// the next intro puts the play commands back on.
		InputStream inputStream = null;
		GameCanvas2.loaded=0;
		GameState2.levelStarted = 0;
		DataInputStream dataInput;
		
		// The level is found as a resource through Class.getResourceAsStream; restartLevel passes
		// an absolute name such as /3.dml.
		inputStream = new Object().getClass().getResourceAsStream(levelName);

		dataInput = new DataInputStream(inputStream);

	
		
		GameCanvas2.title = "";
		
		// Read order must match the .dml layout exactly: title, footer, map size, flags, tile
		// size, tile map, objects, pickup kinds, final enemy type, obstacles, tile images. titleWidth
		// briefly holds the title's byte count before it becomes a pixel estimate.
		GameCanvas2.titleWidth = dataInput.readShort();
		GameCanvas2.title = "";
		for( int i = 0; i < GameCanvas2.titleWidth; i++ )
		GameCanvas2.title += (char)dataInput.readByte();
						
		// Example: a 12-character title gives a titleWidth of 60.
		GameCanvas2.titleWidth = GameCanvas2.title.length() * 5;
		
		GameCanvas2.footerLimit = dataInput.readShort();
		GameCanvas2.footer = "";
		for( int i = 0; i < GameCanvas2.footerLimit; i++ )
		GameCanvas2.footer += (char)dataInput.readByte();
						
		// footerLimit is how far the footer must scroll, at 10 pixels a frame, before its
		// characters (estimated at 5 pixels each) leave the screen. A 20-character footer on a
		// 176-pixel screen gives 276, about 28 intro frames.
		GameCanvas2.footerLimit = GameCanvas2.footer.length() * 5 + GameState2.screenWidth;
		GameCanvas2.footerScroll = 0;
		
		GameCanvas2.mapPixelWidth = dataInput.readShort(); GameCanvas2.mapPixelHeight = dataInput.readShort();
		GameCanvas2.flags = dataInput.readShort();

		
		// Tile sizes are single signed bytes.
		GameCanvas2.tileWidth = dataInput.readByte(); GameCanvas2.tileHeight = dataInput.readByte();
	
		// Integer division drops any remainder: a 1000-pixel map with 16-pixel tiles gives 62
		// columns.
		GameCanvas2.tileColumns = GameCanvas2.mapPixelWidth / GameCanvas2.tileWidth;
		GameCanvas2.tileRows = GameCanvas2.mapPixelHeight / GameCanvas2.tileHeight;

		
		// tileMap is indexed [column][row], and the file stores it column by column, all rows of
		// column 0 first. A negative entry marks an empty cell that drawWorld skips.
		GameCanvas2.tileMap = new int[GameCanvas2.tileColumns][GameCanvas2.tileRows];
		

		for( int i = 0; i < GameCanvas2.tileColumns; i++ )
		for( int j = 0; j < GameCanvas2.tileRows; j++ )
		GameCanvas2.tileMap[i][j] = dataInput.readShort();

		// phaseFlag is the screen width in tiles plus one, and pauseFlag adds the screen height in
		// tiles plus one. A 176x208 screen with 16-pixel tiles gives 12 and 26.
		GameState2.phaseFlag = (byte)((GameState2.screenWidth / GameCanvas2.tileWidth) + 1);
		GameState2.pauseFlag = (byte)(GameState2.phaseFlag + (GameState2.screenHeight / GameCanvas2.tileHeight) + 1);

		
		GameCanvas2.objectCount = dataInput.readShort();

		
		// With objectCount 0 the WorldObjects arrays are not replaced, but every loop over them
		// stops at objectCount, so old entries are not read.
		if (GameCanvas2.objectCount > 0)
		{
		WorldObjects.imageIndexes = new int[GameCanvas2.objectCount];
		WorldObjects.objectX = new int[GameCanvas2.objectCount];
		WorldObjects.objectY = new int[GameCanvas2.objectCount];
		WorldObjects.frameIndex = new byte[GameCanvas2.objectCount];
		WorldObjects.behaviors = new byte[GameCanvas2.objectCount];
		WorldObjects.shotTimer = new byte[GameCanvas2.objectCount];
		
		
		for (int i = 0; i < GameCanvas2.objectCount; i++ )
		{
				// Each object record holds an image index, x and y as shorts, then a behavior
				// byte; the frame and shot timer start at zero.
				WorldObjects.imageIndexes[i] = dataInput.readShort();
		WorldObjects.objectX[i] = dataInput.readShort();
		WorldObjects.objectY[i] = dataInput.readShort();
		WorldObjects.behaviors[i] = dataInput.readByte();
		WorldObjects.frameIndex[i] = 0;
		WorldObjects.shotTimer[i] =0;
		
		}
		}

	// A byte count comes first, then that many pickup kinds; spawnEnemies places one pickup per
	// kind.
	Assets.pickupKinds = new byte[dataInput.readByte()];

	for (int i = 0; i < Assets.pickupKinds.length; i++ )
	Assets.pickupKinds[i] = dataInput.readByte();

	Assets.finalEnemyType=dataInput.readByte();

	// Each obstacle is an axis-aligned box given as left, top, right and bottom in map pixels.
	Obstacles.count = dataInput.readShort(); Obstacles.left= new int[Obstacles.count];
	Obstacles.top= new int[Obstacles.count];
	Obstacles.right= new int[Obstacles.count];
	Obstacles.bottom= new int[Obstacles.count];

	for( int i = 0; i < Obstacles.count; i++ )
	{

	Obstacles.left[i] = dataInput.readShort();
	Obstacles.top[i] = dataInput.readShort();
	Obstacles.right[i] = dataInput.readShort();
	Obstacles.bottom[i] = dataInput.readShort(); }

		// These images serve both map tiles and objects; tile map entries and imageIndexes index
		// into them.
		GameCanvas2.tileImageCount = dataInput.readByte();
	
		GameCanvas2.tileImages = new Image[GameCanvas2.tileImageCount];


		WorldObjects.imageFrameWidths = new byte[GameCanvas2.tileImageCount];
		WorldObjects.imageHeights = new byte[GameCanvas2.tileImageCount];

		// Image ids and frame counts are read before the stream closes; the images themselves load
		// afterwards from /tiles/<id>.png.
		int[] imageIds = new int[GameCanvas2.tileImageCount];
		
		GameCanvas2.tileFrames = new byte[GameCanvas2.tileImageCount];

		for( int i = 0; i < GameCanvas2.tileImageCount; i++ )
		{
			imageIds[i] = dataInput.readShort();
				
				GameCanvas2.tileFrames[i] = dataInput.readByte();
		
		}

		dataInput.close(); inputStream = null; dataInput = null;

		

		for( int i = 0; i < GameCanvas2.tileImageCount; i++ )
		{
			GameCanvas2.tileImages[i] = Image.createImage("/tiles/" + imageIds[i] + ".png");

			// Each image is a horizontal strip of tileFrames[i] frames, so a 96-pixel strip of 3
			// frames gives frames 32 pixels wide. Widths and heights are kept as bytes.
			WorldObjects.imageFrameWidths[i] = (byte)( GameCanvas2.tileImages[i].getWidth() / GameCanvas2.tileFrames[i] );
		WorldObjects.imageHeights[i] = (byte)( GameCanvas2.tileImages[i].getHeight() );
		}

	
		// These are the most negative scroll values, where the map's right or bottom edge meets
		// the screen's edge. A 1000-pixel map on a 176-pixel screen gives a minScrollX of -824.
		GameCanvas2.minScrollX = GameState2.screenWidth - GameCanvas2.mapPixelWidth;
		GameCanvas2.minScrollY = GameState2.screenHeight - GameCanvas2.mapPixelHeight;
}
		

	/**
	 * Rebuilds all level state for GameState2.level. Stage 1 starts the intro, playState 0 is
	 * normal play, and clearing lastKey and touchState drops any half-entered key sequence and its
	 * message.
	 */
	public void restartLevel()
	{
		
		GameCanvas2.stage=1;
		GameState.onLastLevel=0;
		GameState.playState = 0;
		GameState2.lastKey=0;
		GameState2.touchState=0;
	
		GameCanvas2.scrollX=0;
		try{
		// Level files are named after the level, so level 3 reads "/3.dml". An IOException
		// is only printed.
		loadLevel("/"+GameState2.level+".dml");
		}catch(IOException ioe){ioe.printStackTrace();}
		
		// onLastLevel 1 marks the last level: its intro scrolls the map instead of showing the
		// header, and it ends in returnToMain.
		if(GameState2.level==GameState2.maxLevels)
		{
	
		GameCanvas2.scrollY = GameCanvas2.minScrollY;
		GameState.onLastLevel=1;
		// The last level gets only a Pause command here, because its intro never reaches the
		// first-frame command swap that the other levels use.
		removeCommand(mainCommand);
		removeCommand(gunCommand);
		removeCommand(loadingCommand);
		mainCommand= new Command("Pause", Command.EXIT, 1);
  		addCommand(mainCommand);
		}
		else
		{
		GameCanvas2.scrollY = -GameCanvas2.mapPixelHeight;
		}
				
		// Music sequence 1 plays through the intro; paint stops it when play begins.
		if(GameState2.soundOn==1){
		MusicPlayer.playSequence(1);
		}
   	
		// These calls come after loadLevel because they read the new map, pickup kinds and
		// final enemy type. initPlayer must run before computeVisibleTiles, which reads the player
		// position.
		WorldObjects.effects = new SpritePool( (byte)4 );
		initPlayer();
		computeVisibleTiles();
		spawnEnemies();

		
		GameState.playState = 0;
		GameState.health=100;
		centerView();
		// paint shows only the title until this is set, so it must stay the last step: paint runs
		// on another thread and reads all that restartLevel sets up.
		GameCanvas2.loaded=1;
			
	}


	/**
	 * Creates the pickup manager with one slot per pickup kind and places the kinds from the
	 * file's list. avoidCount grows by 5 per difficulty step: 30 at difficulty 0, 40 at difficulty
	 * 2.
	 */
	private void spawnEnemies()
	{
	

		byte  count = (byte)(Assets.pickupKinds.length);
	byte  avoidCount = (byte)( 30 + (GameState2.difficulty * 5) );
		Assets.pickups = new PickupManager( count, avoidCount, (byte)8 );

	for(byte i=0;i<count;i++)
	{
	// Masking with Integer.MAX_VALUE clears the sign bit, so the remainder runs from 0 to 99 and
	// spawnY lies in the bottom 100 pixels of the map.
	GameCanvas2.spawnY = GameCanvas2.mapPixelHeight-(((GameCanvas2.random.nextInt() & Integer.MAX_VALUE) %100));

	// x grows with the index: the first kind goes to x 500, and with a spawnY of 963 the third
	// kind (i 2) goes to 2426.
	Assets.pickups.spawnPickup(Assets.pickupKinds[i],i*GameCanvas2.spawnY+500,GameCanvas2.spawnY);
	}
	// The final enemy type is handed over after all spawns, and a new four-slot enemy shot pool is
	// made for each level.
	Assets.pickups.setFinalType( Assets.finalEnemyType );
	Assets.enemyShots = new SpritePool( (byte)4);
	}
	

	/**
	 * Puts the player at the bottom left of the map, facing right, with full health, no armor and
	 * the starting guns. It also resets the per-level counters that paint reads.
	 */
	private void initPlayer()
	{
	GameState.playState = 0;
	// The player's sprite cell is 32x35, and its half sizes are 16 and 17. The player
	// starts at x 36 with its bottom edge 4 pixels above the map bottom.
	GameState.playerWidth=32;        
	GameState.playerHeight=32+3;  
	GameState.halfWidth=(byte)(GameState.playerWidth/2);
	GameState.halfHeight=(byte)(GameState.playerHeight/2);
	GameCanvas2.viewX=GameState.halfWidth;
	// viewStartY is the player's screen y when the scroll is not clamped: the player's top sits
	// one sprite height above the screen bottom.
	GameCanvas2.viewStartY=GameState2.screenHeight-GameState.playerHeight;
	// anchorX is the view target when walking left, which leaves room ahead: 176 - 32 - 16 = 128
	// on a 176-pixel screen.
	GameCanvas2.anchorX = GameState2.screenWidth - GameState.playerWidth - GameState.halfWidth;
	// playerRow 1 is the right-facing row of the sheet, rowIndex is the number of frames per row,
	// and a pressCount of 0 lets the walk frame advance every paint.
	GameState.playerRow = 1;
	GameState.rowIndex = 4;
	GameState.pressCount=0;
	GameState.playerX = 4 + GameState.playerWidth;
	GameState.playerY = (GameCanvas2.mapPixelHeight - (4 + GameState.playerHeight));      
	// scrollX = viewX - playerX keeps the player at screen x viewX. With viewX 16 and playerX 36,
	// scrollX is -20, which drawWorld clamps to 0.
	GameCanvas2.scrollX = GameCanvas2.viewX - GameState.playerX;
	GameCanvas2.scrollY = GameCanvas2.viewStartY - GameState.playerY;
	GameState.playerScreenX = GameState.playerX + GameCanvas2.scrollX;
	GameState.playerScreenY = GameState.playerY + GameCanvas2.scrollY;
	GameState.projectiles = new SpritePool((byte)5);

// Guns 0 and 1 start owned, with 200 and 12 rounds; guns 2 and 3 are neither owned nor loaded.
GameState.gunAmmo=new int[4];
GameState.gunAmmo[0]=200;
GameState.gunAmmo[1]=12;
GameState.gunAmmo[2]=0;
GameState.gunAmmo[3]=0;


GameState.gunSlots=new byte[4];
GameState.gunSlots[0]=1;
GameState.gunSlots[1]=1;
GameState.gunSlots[2]=0;
GameState.gunSlots[3]=0;

	// A gravity of 0 lets paint play the start clip once. doorState, musicOn and unitsLeft reset
	// the explosion counters that the death sequence uses.
	GameState.outOfAmmo=0;
	GameState.health=100;
	GameState.armor=0;
	GameState.selectedGun=0;
	GameState.lastWeapon=0;
	GameState.gravity =0;
	GameState.doorState=0;
	GameState.musicOn=0;
	GameState.unitsLeft=0;	
	}


	/**
	 * Chooses viewX, the player's x on screen. Near the map's left edge viewX equals playerX, so
	 * scrollX is 0. Near the right edge scrollX becomes minScrollX. Elsewhere viewX slides 4
	 * pixels a frame toward viewTargetX.
	 */
	private void clampCamera()
	{
	if(GameState.playerX < GameState2.cameraX)
	{
	// playerX is clamped here too, which keeps the player inside the map's left edge.
	if(GameState.playerX < 0)GameState.playerX=0; 
		GameCanvas2.viewX = GameState.playerX;
	}
	else
	{
	if(GameState.playerX > GameCanvas2.mapPixelWidth-GameState2.screenWidth)
	{  
	// The player may go no further right than one sprite width from the map's right edge.
	if(GameState.playerX > GameCanvas2.mapPixelWidth - GameState.playerWidth)
	GameState.playerX=GameCanvas2.mapPixelWidth - GameState.playerWidth;

	GameCanvas2.viewX=GameState.playerX-(GameCanvas2.mapPixelWidth-GameState2.screenWidth);
	}
	else

	{
	// Both tests run in one call. With viewX 10 and a target of 12, the first adds 4 and the
	// second takes it back, so viewX settles within 4 pixels of the target.
	if(GameCanvas2.viewX<GameCanvas2.viewTargetX)GameCanvas2.viewX+=4;

	if(GameCanvas2.viewX>GameCanvas2.viewTargetX)GameCanvas2.viewX-=4;
	
	}

	}
	
	}	

	private void computeVisibleTiles()
	{
		// The window starts phaseFlag tiles before the player's tile and spans pauseFlag tiles.
		// The end comes from the unclamped start, so with playerX 100, 16-pixel tiles and phaseFlag
		// 12 the columns run from 0 (clamped from -6) to 20. Rows also use phaseFlag.
		GameState.cameraX 		= (GameState.playerX / GameCanvas2.tileWidth) - GameState2.phaseFlag;
		GameState.viewIndex 		= (GameState.playerY / GameCanvas2.tileHeight) - GameState2.phaseFlag;
		GameState.lastColumn 	= GameState.cameraX + GameState2.pauseFlag;
		GameState.unlockCount 	= GameState.viewIndex 	+ GameState2.pauseFlag;

		if(GameState.cameraX < 0) GameState.cameraX = 0;
		if(GameState.viewIndex < 0) GameState.viewIndex = 0;
		// lastColumn and unlockCount are exclusive ends, so capping them at tileColumns and
		// tileRows keeps tileMap reads in range.
		if(GameState.lastColumn > GameCanvas2.tileColumns) GameState.lastColumn = GameCanvas2.tileColumns;
		if(GameState.unlockCount > GameCanvas2.tileRows) GameState.unlockCount = GameCanvas2.tileRows;

	}

/**
 * Applies one frame of movement for scrollMode and undoes it if it leaves the map vertically or
 * hits an obstacle. It then recomputes the scroll and screen position, advances the animation and
 * draws the sprite cell. keyCount and damageTimer hold the previous position, and enemyCount is
 * the blocked flag.
 */
private void drawPlayer( Graphics g )
	{
	GameState.rowIndex = 4;
	GameState.keyCount = GameState.playerX;
	GameState.damageTimer = GameState.playerY;
	GameState.enemyCount = 0;

	// Modes 1 to 4 are up, down, left and right, and left and right also pick the facing row, 0 or
	// 1. Mode 11 (fire) and mode 0 do not move the player.
	switch( GameCanvas2.scrollMode )
	{
		case 1:
			GameState.playerY -= GameState.moveStep;
		// Only vertical moves check the map edge here; the horizontal limits come from
		// clampCamera.
		if (GameState.playerY < 0) GameState.enemyCount = 1;
			break;
		case 2:
			GameState.playerY += GameState.moveStep;
		if (GameState.playerY > GameCanvas2.mapPixelHeight - GameState.playerHeight) GameState.enemyCount = 1;
		break;
	case 3:
		GameState.playerRow = 0;
		GameState.playerX -= GameState.moveStep;
			break;
		case 4:
			GameState.playerRow = 1;
			GameState.playerX += GameState.moveStep;
			break;
	}

	// Any mode other than 0 resets navIndex and refreshes the tile window for the new position.
	if( GameCanvas2.scrollMode != 0 )
	{
			GameState.navIndex = 0;
			computeVisibleTiles();
		}

		if (GameState.enemyCount == 0)
	{

		clampCamera();

	
		GameState.playerRight = GameState.playerX + GameState.playerWidth;
		GameState.playerBottom = GameState.playerY + GameState.playerHeight;
		
		/* Collision Test. */
		for( int k = 0; k < Obstacles.count; k++ )
		{
			// Only the bottom 4 pixels of the player box (up to playerBottom) are tested against
			// an obstacle's height, while the full width is tested horizontally, so the head may
			// overlap an obstacle but the feet may not.
			if( (GameState.playerX < Obstacles.right[k] ) &&
				( (GameState.playerBottom - 4) < Obstacles.bottom[k] ) &&
				( GameState.playerRight > Obstacles.left[k] ) &&
				( GameState.playerBottom > Obstacles.top[k] ) )
			{
				GameState.enemyCount = 1;
				break;
			}
		}

	}

	/* Collision response. */
	if (GameState.enemyCount == 1)
	{
			// A blocked move restores the saved position, so the player stands still for that
			// frame.
			GameState.playerX = GameState.keyCount;
			GameState.playerY = GameState.damageTimer;
		}
		// scrollY is clamped here between minScrollY and 0; scrollX is clamped later, in
		// drawWorld.
		GameCanvas2.scrollX = GameCanvas2.viewX - GameState.playerX;
		GameCanvas2.scrollY = GameCanvas2.viewStartY - GameState.playerY;

		if( GameCanvas2.scrollY < GameCanvas2.minScrollY ) GameCanvas2.scrollY = GameCanvas2.minScrollY;
		if( GameCanvas2.scrollY > 0 ) GameCanvas2.scrollY = 0;

		/* Runtime coordinates. */
		GameState.playerScreenX = GameState.playerX + GameCanvas2.scrollX;
		GameState.playerScreenY = GameState.playerY + GameCanvas2.scrollY;
		
	/* Animation. */
	if( GameState.navIndex == 1 )
	{
		/* Hit reaction sequence. */
			
			GameState.playerFrame++;

		// The hit row plays all rowIndex frames once, then returns to the matching facing row: 2
		// to 0 and 3 to 1.
		if( GameState.playerFrame > ( GameState.rowIndex - 1 ) )
		{
			GameState.playerFrame = 0;
			GameState.navIndex = 0;
				
				if(GameState.playerRow==2)GameState.playerRow=0;
				else if(GameState.playerRow==3)GameState.playerRow=1;

			}

		}
			
		else
		{
			
			// jumpState counts paints between walk frames. With a pressCount of 0 the frame
			// changes every paint, and standing still (mode 0) holds frame 0.
			GameState.jumpState++;
	
			if(GameState.jumpState > GameState.pressCount)
			{
				GameState.jumpState = 0;
				
				if(GameCanvas2.scrollMode == 0)GameState.playerFrame = 0;
				else GameState.playerFrame++;
				if(GameState.playerFrame > GameState.rowIndex - 1){GameState.playerFrame = 0;}

			}

		// Firing with no hit this frame shows frame 0 and ends any hit row.
		if( GameCanvas2.scrollMode == 11 && GameState.damageTaken==0)
	{
		
		GameState.playerFrame = 0;

				if(GameState.playerRow==2)GameState.playerRow=0;
				else if(GameState.playerRow==3)GameState.playerRow=1;
			}

	
		// A hit row set by paint's damage step starts the hit sequence on the next frame.
		if(GameState.playerRow==2 || GameState.playerRow==3)GameState.navIndex=1;

		}

		// The clip limits the sheet to one 32x35 cell: column playerFrame, row playerRow.
		g.setClip( GameState.playerScreenX, GameState.playerScreenY, GameState.playerWidth, GameState.playerHeight );
		g.drawImage( GameState.spriteSheet, GameState.playerScreenX - (GameState.playerFrame * GameState.playerWidth), GameState.playerScreenY - (GameState.playerRow * GameState.playerHeight), 0 );
		g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight  );

}


/**
 * Maps soft commands to actions by phase. After game over, Exit returns to the main screen. During
 * play, Pause swaps in Exit and Resume, and Gun calls midlet.showScreen; while paused, Exit leaves
 * and Resume restores the play commands. In other phases the main command calls midlet.exit and
 * the second one advances the slideshow.
 */
public void commandAction(Command c, Displayable d) 
{

if(GameState.playState<0)
{
	if(c==mainCommand)
	{
	showExitCommand=true;
	midlet.returnToMain();
	return;
	}
}

	if(GameState2.levelNumber == 0 && !paused){
		if(c == mainCommand){
			// Music stops on pause. On resume it restarts only on the last level.
			MusicPlayer.stopCurrent();
			paused = true;
			removeCommand(mainCommand);
			removeCommand(gunCommand);
			gunCommand = new Command("Exit", Command.SCREEN, 1);
			addCommand(gunCommand);
			mainCommand = new Command("Resume", Command.EXIT, 1);
			addCommand(mainCommand);
			return;
		}
		if(c == gunCommand){
			midlet.showScreen(midlet.menuState);
		}
		return;
	}

	if(GameState2.levelNumber == 0)
	{
		if(c == gunCommand){
			MusicPlayer.stopCurrent();
			paused = false;
			midlet.returnToMain();
			return;
		}
		if(c == mainCommand)
		{
		paused = false;
		removeCommand(mainCommand);
		removeCommand(gunCommand);
		// The last level gets no Gun command, which matches the commands restartLevel gives it.
		if(GameState2.level!=GameState2.maxLevels){
			gunCommand = new Command("Gun", Command.SCREEN, 1);
			addCommand(gunCommand);
		}else{
	   		if(GameState2.soundOn==1)MusicPlayer.playSequence(1);
			}

		mainCommand= new Command("Pause", Command.EXIT, 1);
  		addCommand(mainCommand);
		}
	}
	else
		{

			if(c == mainCommand)midlet.exit();
			if(c == gunCommand)
			{		
			// Like a key press in the slideshow, this moves to the next picture; past picture 3 it
			// returns to the main screen.
			GameState2.stateFlag++;
 			if(GameState2.stateFlag>3){
			GameState2.stateFlag=3; 			
	    			midlet.returnToMain();
			}

	}
			}
			
}


/**
 * Keys are ignored while paused. During the level intro only fire or 6 does anything, and then
 * only on levels other than the last, where it skips the rest of the intro. In the slideshow any
 * key advances the picture.
 */
protected void keyPressed( int keyCode )
{
boolean handled = false;

if(paused)
{
	return;
}

if(GameCanvas2.stage == 1)
{
if (GameState.onLastLevel==0)
{
if(keyCode==20 || keyCode==KEY_NUM6)
{
// Setting footerScroll to its limit makes the next paint end the intro and start play.
GameCanvas2.footerScroll=GameCanvas2.footerLimit;
}
}

return;
}

if(GameState2.levelNumber==1)
{
	
	if(handled == false)GameState2.stateFlag++;

	if(GameState2.stateFlag>3){
	GameState2.stateFlag=3;
	midlet.returnToMain();
	}
		return;	
}


		// The phone's direction keys walk; number keys keep their own moves below.
		int gameAction = (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) ? 0 : getGameAction(keyCode);
		if ( gameAction == UP ) { performAction((byte)1); handled = true; }
		else if ( gameAction == DOWN ) { performAction((byte)2); handled = true; }
		else if ( gameAction == LEFT ) { performAction((byte)3); handled = true; }
		else if ( gameAction == RIGHT ) { performAction((byte)4); handled = true; }
		// key code 20 acts as the fire key
		else if( keyCode == 20 ){
			// In the keycard phase (playState 1), fire moves to the next level once paint has
			// counted lastWeapon up to 5. The level number never passes maxLevels.
			if(GameState.playState == 1){
				if(GameState.lastWeapon>=5){
				GameState2.level++;
				if(GameState2.level>GameState2.maxLevels){GameState2.level=GameState2.maxLevels;
					}
					
				restartLevel();

				// Commands are removed for normal levels so that the intro's first frame can add
				// Pause; the last level keeps the Pause that restartLevel added.
				if(GameState2.level!=GameState2.maxLevels){
				removeCommand(mainCommand);
				removeCommand(gunCommand);
				removeCommand(loadingCommand);
				}
				}
			}
			else performAction((byte)11);
			handled = true;
			}


			
		

		if(!handled)
		{
			// Number, pound and star keys are handled here. Five stars, then 0, pound and 0 step
			// lastKey through 5, 6, 7 and 8; at 8 all four guns are owned and loaded, health and
			// armor go to 100, and paint shows a message.
			switch( keyCode )
			{
			
		case KEY_POUND:
			{
		// Pound moves only from step 6 to 7; at any other step it resets the sequence.
		if(GameState2.lastKey==6)GameState2.lastKey++;
		else
		GameState2.lastKey=0;

		}break;
		case KEY_STAR:
			{
			GameState2.lastKey++;
			// A sixth star wraps the count back to 0.
			if(GameState2.lastKey>5)GameState2.lastKey=0;
			}break;
		
		
		case KEY_NUM0:
			{
			if(GameState2.lastKey==5)GameState2.lastKey++;
		else if(GameState2.lastKey==7){
		
			
			GameState2.lastKey=8;
			GameState2.redrawFlag=1;
			GameState.gunAmmo[0]=200;
			GameState.gunAmmo[1]=200;
			GameState.gunAmmo[2]=200;
			GameState.gunAmmo[3]=200;

			GameState.gunSlots[0]=1;
			GameState.gunSlots[1]=1;
			GameState.gunSlots[2]=1;
			GameState.gunSlots[3]=1;

	GameState.outOfAmmo=0;
	GameState.health=100;
	GameState.armor=100;

		}else
				GameState2.lastKey=0;
		}break;
		
		// Keys 1 and 2 move up, 4 left, 5 right, and 7 and 8 down.
		case KEY_NUM1: performAction((byte)1); break;
		case KEY_NUM2: performAction((byte)1); break;
			case KEY_NUM3:
				{
				// Steps forward from the current gun to the next one that is owned and has ammo,
				// giving up after five steps. Finding a gun starts the 10-frame selected message.
				byte c=0;
				boolean h=false;
		
				while(!h)
				{

							
				GameState.selectedGun++;
			c++;
			if(GameState.selectedGun>GameState.gunSlots.length-1)GameState.selectedGun=0;

			if(GameState.gunSlots[GameState.selectedGun]==1 && GameState.gunAmmo[GameState.selectedGun]>0) 
			{ GameState.jumpHeight=1;  GameState.messageTimer=0;h=true;
			}
				
			if(c>GameState.gunSlots.length)h=true;
			
			}
		break;
				}
		case KEY_NUM4: performAction((byte)3); break;
		case KEY_NUM5: performAction((byte)4); break;
		// In the keycard phase, 6 only advances the level and never fires; in other phases it
		// fires like key 20.
		case KEY_NUM6:
			{
			if(GameState.playState == 1){
				if(GameState.lastWeapon>=5){
				System.gc();
				centerView();
				GameState2.level++;
				if(GameState2.level>GameState2.maxLevels){GameState2.level=GameState2.maxLevels;
					}
					
				restartLevel();

				if(GameState2.level!=GameState2.maxLevels){
				removeCommand(mainCommand);
				removeCommand(gunCommand);
				removeCommand(loadingCommand);
				}
				}
				break;
			}
			performAction((byte)11);
			}break;
		case KEY_NUM7: performAction((byte)2); break;
		case KEY_NUM8: performAction((byte)2); break;

			}
		}
			}

	/**
	 * Stores the action in scrollMode for drawPlayer and drawWorld to act on at the next paint,
	 * sets the view target for sideways moves, and fires the selected gun for action 11.
	 * scrollMode is set even when firing returns early, which is how fire on a switch reaches
	 * drawWorld.
	 */
	private void performAction( byte action )
	{
		
	GameCanvas2.scrollMode = action;
	


		switch( action )
		{

		// Walking left aims the player's screen x at anchorX, near the right side, and walking
		// right aims it at halfWidth, near the left side, so more of the map shows ahead.
		case 3: GameCanvas2.viewTargetX = GameCanvas2.anchorX; break;
			case 4: GameCanvas2.viewTargetX = GameState.halfWidth; break;
			case 11:
				// No shot is fired while the player stands on a switch, during the keycard phase,
				// or after death.
				if(GameState.overSwitch==1)return;
				if(GameState.playState==1)return;		
				if(GameState.playState<0)return;	
		
				if(GameState.outOfAmmo==0)
				{
				if(GameState2.soundOn==1){
				MusicPlayer.playClip(0);
			}
				// Rows 1 and 3 face right, so the shot starts at the player's centre moving +1;
				// otherwise it starts at the left edge moving -1.
				if(GameState.playerRow==1||GameState.playerRow==3)GameState.projectiles.spawn( GameState.selectedGun, GameState.playerX+GameState.halfWidth, GameState.playerY+GameState.halfHeight, 1, 0, 0, 0 );
				else
				GameState.projectiles.spawn( GameState.selectedGun, GameState.playerX, GameState.playerY+GameState.halfHeight, -1, 0, 0, 0 );

				GameState.gunAmmo[GameState.selectedGun]--;
				// When a gun runs dry the selection moves on to the next gun with ammo.
				// outOfAmmo becomes 1 only when all four guns are empty, which stops firing and
				// shows "No Ammo!".
				if(GameState.gunAmmo[GameState.selectedGun]<1)
				{

					GameState.gunAmmo[GameState.selectedGun]=0;
					GameState.selectedGun++;
				if(GameState.selectedGun>3)GameState.selectedGun=0;

					if(GameState.gunAmmo[0]+GameState.gunAmmo[1]+GameState.gunAmmo[2]+GameState.gunAmmo[3]==0)
					{
					GameState.outOfAmmo=1;
					GameState.messageTimer=0;
				}
				// The total is above zero whenever this loop runs, so it reaches a gun with ammo
				// and ends.
				while(GameState.outOfAmmo==0 && GameState.gunAmmo[GameState.selectedGun]<1){
					GameState.selectedGun++;
					if(GameState.selectedGun>3)GameState.selectedGun=0;
				}
				}
				
				}
			
			
			
		break;
	}
		}


/**
 * Releasing any key during play stops movement and sets the view target back to centring the
 * player; the intro and the slideshow ignore releases.
 */
protected void keyReleased( int keyCode )
	{
		switch( GameCanvas2.stage )
	{
		case 1: return;
	}

	switch( GameState2.levelNumber )
	{
		case 1: return;
		}

	GameCanvas2.viewTargetX = GameState2.cameraX - GameState.halfWidth;
	GameCanvas2.scrollMode = 0;
	}
	

/**
 * A target of the screen centre minus half the sprite width centres the player: on a 176-pixel
 * screen that is 88 - 16 = 72.
 */
protected void centerView()
	{
	GameCanvas2.viewTargetX = GameState2.cameraX - GameState.halfWidth;
	GameCanvas2.scrollMode = 0;
	}



/**
 * Draws one frame for the current phase, checked in order: stopped, paused, slideshow, level still
 * loading, then playState. Most game state also advances here, so every paint moves the game on.
 */
public void paint( Graphics g )
{
 if (stopped)return;



		if(paused)
		{
		g.setColor( 255, 255, 255 );
		int textWidth = g.getFont().stringWidth("Game Paused   ");
		int lineHeight= g.getFont().getHeight();
		
		// The box is centred on the widest line, padded 3 pixels on each side, and four lines tall
		// to hold three lines of text.
		int x=(GameState2.screenWidth-textWidth)/2;
		int y=((GameState2.screenHeight)-(lineHeight*3))/2;

		g.fillRect(x-3, y-5, textWidth + 6, lineHeight*4);
		g.setColor( 0 );

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ));
		g.drawString("Game Paused",x,y,Graphics.TOP   | Graphics.LEFT );
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ));
		g.drawString("Do you want",x+3,y+lineHeight+3,Graphics.TOP   | Graphics.LEFT );
		g.drawString("to Exit?",x+16,y+lineHeight+lineHeight+3,Graphics.TOP   | Graphics.LEFT );
		return;
		}
	
	// drawWorld draws through this saved Graphics, so it must be set before any drawWorld call in
	// this paint.
	GameCanvas2.graphics=g;
	
	g.setColor(0);
	g.fillRect(0,0,GameState2.screenWidth,GameState2.screenHeight);

	if(GameState2.levelNumber == 1)
	{
	// musicOn records that the slideshow music has started.
	if(GameState2.musicOn==0)
	{
if(GameState2.soundOn==1)MusicPlayer.playSequence(0);
	GameState2.musicOn=1;	
	}
		g.setColor(16777215);
		g.fillRect(0,0,GameState2.screenWidth,GameState2.screenHeight);

		// Picture order: stateFlag 1 shows hudImages[2], 2 shows hudImages[1], 3 shows
		// hudImages[3] from the top left, and any other value is drawn centred at its own index.
		if(GameState2.stateFlag==1)
		g.drawImage(GameState2.hudImages[2],(GameState2.screenWidth/2)-(GameState2.hudImages[2].getWidth()/2), (GameState2.screenHeight/2)-(GameState2.hudImages[2].getHeight()/2), 0 );	
		else
		if(GameState2.stateFlag==2)
		{
		g.drawImage(GameState2.hudImages[1],(GameState2.screenWidth/2)-(GameState2.hudImages[1].getWidth()/2), (GameState2.screenHeight/2)-(GameState2.hudImages[1].getHeight()/2), 0 );

		}else 
		if(GameState2.stateFlag==3)
		{
		g.drawImage(GameState2.hudImages[GameState2.stateFlag], 0,0, 0 );

		}else
		g.drawImage(GameState2.hudImages[GameState2.stateFlag],(GameState2.screenWidth/2)-(GameState2.hudImages[GameState2.stateFlag].getWidth()/2), (GameState2.screenHeight/2)-(GameState2.hudImages[GameState2.stateFlag].getHeight()/2), 0 );
		
		
		

		// livesLeft counts paints. Every 31 paints (about 3.1 seconds at 10 frames a second) the
		// next picture shows, and after picture 3 the game returns to the main screen.
		if(GameState2.stateFlag < 4)
	{
		
	GameState2.livesLeft++;
	if(GameState2.livesLeft > 30)
	{
     	GameState2.livesLeft = 0;
     	GameState2.stateFlag++;
     	if(GameState2.stateFlag > 3){
     	GameState2.stateFlag=3; 			
	    	midlet.returnToMain();
    	}
	}
	}

	return;
}
	
// Until restartLevel sets loaded, only the title is drawn, centred on the screen.
if(GameCanvas2.loaded == 0){
	g.setColor( 0xc93d3d );
	g.drawString( GameCanvas2.title, GameState2.cameraX, GameState2.cameraY, Graphics.HCENTER | Graphics.BASELINE );
	
	return;
}


GameState.centerX = GameState.playerX + GameState.halfWidth;
GameState.centerY = GameState.playerY + GameState.halfHeight;

switch( GameState.playState )
{

// Game over is text only. The first such paint swaps in an Exit command, which commandAction turns
// into a return to the main screen.
case -2: {
		
		g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );
		
		g.setColor(0xffffff);
		g.drawString( "GAME OVER", GameState2.cameraX, GameState2.cameraY, Graphics.HCENTER | Graphics.BASELINE );
		if(showExitCommand)
		{
		removeCommand(mainCommand);
		removeCommand(gunCommand);
		removeCommand(loadingCommand);
		mainCommand= new Command("Exit", Command.EXIT, 0);
  		addCommand(mainCommand);
		showExitCommand=false;
    	}
		return;
}
        // Death sequence. A doorState of 1 means a shot hit a behavior 2 object; in that case the
        // world and eight explosion sprites at random screen spots are drawn as well.
        case -1: {
		
		
		if(GameState.doorState==1)
		{

		drawWorld();
		// The explosion uses the last SpriteData entry. musicOn is its frame and runs up to
		// spriteTypes[lastSprite]; after nine runs (unitsLeft past 8), doorState returns to 0.
		byte	lastSprite=(byte)(SpriteData.frameIndexes.length-1);
		GameState.musicOn++;
		if(GameState.musicOn > SpriteData.spriteTypes[lastSprite])
		{
		GameState.musicOn = 0;
		GameState.unitsLeft++;
		if(GameState.unitsLeft > 8)
		{   GameState.unitsLeft = 0;
			GameState.doorState= 0;
		}
		}


		for( byte k=0; k<8; k++ )
		{
		int x= (GameCanvas2.random.nextInt() & Integer.MAX_VALUE) % GameState2.screenWidth;
		int y = (GameCanvas2.random.nextInt() & Integer.MAX_VALUE) % GameState2.screenHeight;
		// frameDelays and frameIndexes give the cell's x and y in pickupSheet, and spriteSizes and
		// spriteFlags give its width and height.
		g.setClip( x, y, SpriteData.spriteSizes[lastSprite],SpriteData.spriteFlags[lastSprite]);
		g.drawImage( SpriteData.pickupSheet, (x - SpriteData.frameDelays[lastSprite] ) -(GameState.musicOn * SpriteData.spriteSizes[lastSprite]), y-SpriteData.frameIndexes[lastSprite], 0 );
		}
		
		}
	
		// Row 4 is the death row. lastWeapon counts paints: every 11 paints the frame advances,
		// and after frame 3 playState becomes -2, so the sequence lasts about 44 paints.
		GameState.playerRow=4;
		GameState.lastWeapon++;
		if(GameState.lastWeapon>10)
		{
		GameState.lastWeapon=0;
		GameState.playerFrame++;
  		if(GameState.playerFrame>3){
  		GameState.playerFrame=3; 
    		GameState.playState=-2;
    		GameState.lastWeapon=0;
		}
		}


g.setClip( GameState.playerScreenX, GameState.playerScreenY, GameState.playerWidth, GameState.playerHeight );
		g.drawImage( GameState.spriteSheet, GameState.playerScreenX -(GameState.playerFrame * GameState.playerWidth), GameState.playerScreenY - (GameState.playerRow * GameState.playerHeight), 0 );
		g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight  );


		// Each command swap repaints the canvas, so the commands go on the first frame only.
		if(mainCommand!=null){
removeCommand(mainCommand);
		removeCommand(gunCommand);
		removeCommand(loadingCommand);
		mainCommand=null;
		}
		break;
		}

    	// Keycard phase: the world and player are drawn with a four-line prompt above the player.
    	// lastWeapon counts up to 5, which keyPressed waits for before fire advances the level.
    	case 1: {
		drawWorld();
		drawPlayer( g );
		g.setColor( 0xffffff );
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ));
		g.drawString("Picked Up",GameState.playerScreenX-10, GameState.playerScreenY -52 , 0 );
		g.drawString("Keycard",GameState.playerScreenX-10, GameState.playerScreenY -38, 0 );
		g.drawString("Press Fire",GameState.playerScreenX -10, GameState.playerScreenY -24, 0 );
		g.drawString("to Use", GameState.playerScreenX -10, GameState.playerScreenY-10, 0 );
		GameState.lastWeapon++;
		if(GameState.lastWeapon>5)GameState.lastWeapon=5;
			return;
		}

		default: {
			// A footerScroll below its limit means the intro is still running; it gains 10 pixels
			// a frame.
			if( GameCanvas2.footerScroll < GameCanvas2.footerLimit )
		{
		
			GameCanvas2.footerScroll += 10;
	if(GameState.onLastLevel==0){
		// Each command swap repaints the canvas, so the intro swaps them on its first frame only.
		boolean firstFrame = !hudDrawn;
		hudDrawn = true;
		drawWorld();

			
g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );

			// A 40-pixel black header with a red rule holds the title and the footer text
			// scrolling right to left, and a 25-pixel bottom bar holds the score.
			g.setColor( 0 ); g.fillRect( 0, 0, GameState2.screenWidth, 40 ); g.setColor( 0xc93d3d ); g.drawLine( 0, 40, GameState2.screenWidth, 40 );
			g.setColor( 0 ); g.fillRect( 0, GameState2.screenHeight - 25, GameState2.screenWidth, GameState2.screenHeight ); g.setColor( 0xc93d3d ); g.drawLine( 0, GameState2.screenHeight - 25, GameState2.screenWidth, GameState2.screenHeight - 25 );

			g.setColor( 0xc93d3d ); g.drawString( GameCanvas2.title, GameState2.cameraX, 15, Graphics.HCENTER | Graphics.BASELINE );
			
			g.setColor( 0xffffff );
			g.drawString( GameCanvas2.footer, GameState2.screenWidth - GameCanvas2.footerScroll,20, 0 );

			g.setColor( 0xffffff );
			g.drawString( "SCORE: " + GameState.score, GameState2.cameraX, GameState2.screenHeight - 10, Graphics.HCENTER | Graphics.BASELINE );
			
		if(firstFrame){
		removeCommand(mainCommand);
		removeCommand(gunCommand);
		removeCommand(loadingCommand);
		mainCommand= new Command("Pause", Command.EXIT, 1);
  		addCommand(mainCommand);
		}

}else
{
// Last-level intro: scrollBackground moves the view through the map while the footer scrolls near
// the bottom.
hudDrawn = false;
scrollBackground();

			
			g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );
					
			g.setColor( 0xffffff );
			g.drawString( GameCanvas2.footer, GameState2.screenWidth - GameCanvas2.footerScroll, GameState2.screenHeight - 20, 0 );

			
}
			return;
		}
		// The intro is over, and stage 0 lets keys move the player.
		hudDrawn = false;
		GameCanvas2.stage = 0;

		// levelStarted makes this block run once per level. It stops the intro music, then either
		// returns to the main screen after the last level's intro or puts on the Gun and Pause
		// commands.
		if(GameState2.levelStarted==0)
		{
		MusicPlayer.stopCurrent();

		if(GameState.onLastLevel==1){
		
		midlet.returnToMain();
		return;
		}

		removeCommand(mainCommand);
		removeCommand(gunCommand);
		removeCommand(loadingCommand);
		gunCommand = new Command("Gun", Command.SCREEN, 1);
		addCommand(gunCommand);
		mainCommand= new Command("Pause", Command.EXIT, 1);
  		addCommand(mainCommand);
		GameState2.levelStarted=1;
		
		}


		// gravity makes the start clip play once per level.
		if(GameState.gravity==0)
		{
			if(GameState2.soundOn==1) MusicPlayer.playClip(1);
			GameState.gravity=1;
		}

		// drawPlayer runs before the hit tests below because it moves the player and sets the
		// playerRight and playerBottom values they use.
		drawWorld();

			
			Assets.pickups.updatePickups();
			
			g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );

			drawPlayer( g );
			Assets.enemyShots.update();
			
			g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );
			

		
		GameState.damageTaken=0;

		// Armor takes the damage while any is left; otherwise health does. A hit also switches the
		// player to the hit row, 1 to 3 or 0 to 2.
		if(GameState.armor > 0)
		{
			GameState.damageTaken=Assets.enemyShots.findHit( GameState.playerX, GameState.playerY, GameState.playerRight, GameState.playerBottom );

			if(GameState.damageTaken > 0)
			{
			
			// Vibration is skipped while the first sound clip is playing, and playBlocked is
			// raised around the vibrate call.
			if(GameState2.vibrationOn == 1&&MusicPlayer.clipPlayers[0].getState()!=Player.STARTED){
			MusicPlayer.playBlocked = 1;
			Display.getDisplay(midlet).vibrate(200);
			MusicPlayer.playBlocked = 0;
			}

			if(GameState.playerRow==1)GameState.playerRow=3;
			else if(GameState.playerRow==0)GameState.playerRow=2;

			GameState.armor -= GameState.damageTaken;
			}
			
			
			g.setColor( 0x00ff00 );
			// Bars are half the value wide, so 100 armor or health draws a bar 50 pixels wide.
			g.fillRect( 3, 3, GameState.armor/2, 5 );
			g.setColor( 0xed9a14 );
			g.drawRect( 3, 3, GameState.armor/2, 5 );
			
		}
		else
		{
			GameState.damageTaken=Assets.enemyShots.findHit( GameState.playerX, GameState.playerY, GameState.playerRight, GameState.playerBottom );

			if(GameState.damageTaken > 0)
			{
			
			if(GameState2.vibrationOn == 1&&MusicPlayer.clipPlayers[0].getState()!=Player.STARTED){
			MusicPlayer.playBlocked = 1;
		
			Display.getDisplay(midlet).vibrate(200);
			MusicPlayer.playBlocked = 0;
			}
			
				if(GameState.playerRow==1)GameState.playerRow=3;
			else if(GameState.playerRow==0)GameState.playerRow=2;

			GameState.health -= GameState.damageTaken;
			}
	
			
			g.setColor( 0xb52929 );
			g.fillRect( 3, 3, GameState.health/2, 5 );
			g.setColor( 0xed9a14 );
			g.drawRect( 3, 3, GameState.health/2, 5 );

			// At 0 health, play turns into the death sequence. The early return skips the player
			// shots and the ammo text for this frame.
			if(GameState.health < 1)
			{
			GameState.health = 0;
			GameState.playState = -1;
			removeCommand(gunCommand);
			
			if(GameState2.soundOn==1)MusicPlayer.playClip(3);
			GameState.playerFrame = 0;
			return;
			}
	}

		GameState.projectiles.update();
		g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );
		

		GameState.statusText = GameState.gunAmmo[GameState.selectedGun] + "";
	g.setColor( 0xffffff );
		
		// Right-aligned using the 5-pixel character estimate: a 3-digit count starts 20 pixels
		// from the right edge.
		g.drawString( GameState.statusText, GameState2.screenWidth - (GameState.statusText.length() * 5 + 5), 0, 0 );

		if(GameState.outOfAmmo==1)
		{
			
			// Each message shows for 10 frames after messageTimer is reset, centred above the
			// player, and No Ammo! takes priority over the selected-gun message.
			if(GameState.messageTimer < 10)
			{
				
				GameState.statusText="No Ammo!  ";
	
			g.setColor( 0xffffff );
			g.drawString( GameState.statusText, GameState.playerScreenX + GameState.halfWidth - (GameState.statusText.length() * 5 + 5) / 2, GameState.playerScreenY - 15, 0 );

			GameState.messageTimer++;
			}
	}
			else 
			if(GameState.jumpHeight == 1)
			if(GameState.messageTimer < 10)
			{
				GameState.statusText=SpriteData.pickupNames[GameState.selectedGun]+" selected";

				g.setColor( 0xffffff );
				g.drawString( GameState.statusText, GameState.playerScreenX + GameState.halfWidth - (GameState.statusText.length() * 5 + 5) / 2, GameState.playerScreenY - 15, 0 );

				GameState.messageTimer++;
			}else	GameState.jumpHeight = 0;


		
	
		break;
		}
	}
	

// lastKey 8 shows the unlock message for 21 frames, counted in touchState, then clears the
// sequence.
if(GameState2.lastKey==8) {

			g.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );

				g.setColor( 0xffffff );
		g.drawString( "Levels Unlocked!", GameState2.cameraX, GameState2.cameraY, Graphics.HCENTER | Graphics.BASELINE );
		GameState2.touchState++;
		if(GameState2.touchState>20)
		{
		GameState2.touchState=0;
		GameState2.lastKey=0;
		}
	}
	}

/**
 * Moves the last-level intro along: scrollY rises 2 pixels a frame until it reaches 0, and objects
 * with behavior 4 move 10 pixels left each frame.
 */
private void scrollBackground()
	{

	GameCanvas2.scrollY+=2;
		if(GameCanvas2.scrollY>0)GameCanvas2.scrollY=0;
		 
		for( int i = 0; i < GameCanvas2.objectCount; i++ ){
				if( WorldObjects.behaviors[i] == 4)
		WorldObjects.objectX[i] -= 10;
		}
			
		drawWorld( );
	
	}

	/**
	 * Draws the visible tiles, then updates and draws every object, handling switches, exploding
	 * targets and shooting objects, and finally the switch prompt. It relies on
	 * GameCanvas2.graphics, the window from computeVisibleTiles and the player box from the last
	 * drawPlayer.
	 */
	private void drawWorld()
	{
	

		// scrollX is kept between minScrollX and 0 before any drawing uses it.
		if( GameCanvas2.scrollX < GameCanvas2.minScrollX )
		GameCanvas2.scrollX = GameCanvas2.minScrollX;
		else
		if( GameCanvas2.scrollX > 0 ) 
		GameCanvas2.scrollX = 0;

		/* Tile-based world rendering. */
		int tile = 0;

		for( int tx = GameState.cameraX; tx < GameState.lastColumn; tx++ )
		{
		WorldObjects.screenX  = GameCanvas2.scrollX + (tx * GameCanvas2.tileWidth);
	
		for( int ty = GameState.viewIndex; ty < GameState.unlockCount; ty++ )
		{
		WorldObjects.screenY  = GameCanvas2.scrollY + (ty * GameCanvas2.tileHeight);
						
				tile = GameCanvas2.tileMap[tx][ty];
				// Negative entries are empty cells, and the clip shows only frame 0 of a tile's
				// strip.
				if( tile > -1 )
				{
						GameCanvas2.graphics.setClip( WorldObjects.screenX, WorldObjects.screenY, WorldObjects.imageFrameWidths[tile], WorldObjects.imageHeights[tile]  );
						GameCanvas2.graphics.drawImage( GameCanvas2.tileImages[tile], WorldObjects.screenX, WorldObjects.screenY, 0 );
				}
				}
		}

		int imageIndex = 0;
		boolean w = false;
		boolean pulsingWeaponUsed = false;
		
		for( int o = 0; o < GameCanvas2.objectCount; o++ )

		{
			// Object positions are in map pixels; their screen positions add the scroll.
			imageIndex = WorldObjects.imageIndexes[o];
		WorldObjects.screenX  = WorldObjects.objectX[o] + GameCanvas2.scrollX;
		WorldObjects.screenY  = WorldObjects.objectY[o] + GameCanvas2.scrollY;

		switch( WorldObjects.behaviors[o] )
		{
			// Behavior 1 is a switch that blinks between frames 0 and 1 on each paint.
			case 1:
				{
			if (WorldObjects.frameIndex[o] == 0) WorldObjects.frameIndex[o] = 1;
						else WorldObjects.frameIndex[o] = 0;
						break;
				}
		case 2:
			{
			// Behavior 2: a player shot hitting its box while no explosion is running starts the
			// explosion death sequence. drawWorld returns at once, so later objects are not drawn
			// this frame.
			if(GameState.doorState==0 && GameState.projectiles.findHit( WorldObjects.objectX[o] , WorldObjects.objectY[o] , WorldObjects.objectX[o] + WorldObjects.imageFrameWidths[imageIndex],WorldObjects.objectY[o] + WorldObjects.imageHeights[imageIndex] )>0)
			{
				GameState.musicOn=0;
			GameState.unitsLeft = 0;
			GameState.doorState = 1;
			GameState.playState = -1;
			if(GameState2.soundOn==1)MusicPlayer.playClip(3);
			GameState.playerFrame = 0;
			return;
		
			}
			
	}break;

		case 3:
			{
		
			// Behavior 3 objects cycle through their strip and send out three effects from their
			// bottom edge every 10 paints; during the keycard phase they become behavior 0.
			if(GameState.playState == 1)WorldObjects.behaviors[o]=0;
		
			pulsingWeaponUsed = true;
		
		

			WorldObjects.frameIndex[o]++;

			
			
					
		if( WorldObjects.frameIndex[o] > GameCanvas2.tileFrames[imageIndex] - 1 ) 
		WorldObjects.frameIndex[o] = 0;
		
		WorldObjects.shotTimer[o]++;
		if(WorldObjects.shotTimer[o]==10){
		WorldObjects.effects.spawn( (byte)1, WorldObjects.objectX[o], WorldObjects.objectY[o]+WorldObjects.imageHeights[imageIndex], 0, 1, 0, 0 );		
		WorldObjects.effects.spawn( (byte)1, WorldObjects.objectX[o], WorldObjects.objectY[o]+WorldObjects.imageHeights[imageIndex], 0, 1, -10, 0 );		
		WorldObjects.effects.spawn( (byte)1, WorldObjects.objectX[o], WorldObjects.objectY[o]+WorldObjects.imageHeights[imageIndex], 0, 1, 10, 0 );		
		WorldObjects.shotTimer[o]=0;
			}

		// Each effect hit costs 20 armor, or 20 health once armor is gone, and both are floored at
		// 0.
		if(GameState.armor>0)
		{
		GameState.armor -= (WorldObjects.effects.findHit( GameState.playerX, GameState.playerY, GameState.playerRight, GameState.playerBottom )*20);
		}else
	GameState.health -= (WorldObjects.effects.findHit( GameState.playerX, GameState.playerY, GameState.playerRight, GameState.playerBottom )*20);

		if(GameState.armor < 0) 
		{GameState.armor = 0;
			
		}
		if(GameState.health < 1) GameState.health = 0;
		break;
		}

		// Behavior 4 only cycles its frames; scrollBackground moves it during the last-level
		// intro.
		case 4:
		WorldObjects.frameIndex[o]++;	
		if( WorldObjects.frameIndex[o] > GameCanvas2.tileFrames[imageIndex] - 1 ) WorldObjects.frameIndex[o] = 0;
		
	
					break;
				}
	
		// Tests overlap between the player's box and the object's one-frame box.
		if( (GameState.playerRight > WorldObjects.objectX[o] ) && (GameState.playerX < WorldObjects.objectX[o] + WorldObjects.imageFrameWidths[imageIndex] ) &&
				( GameState.playerBottom > WorldObjects.objectY[o] ) && (GameState.playerY < WorldObjects.objectY[o] + WorldObjects.imageHeights[imageIndex] ) )
  		
				{

				switch( WorldObjects.behaviors[o] )
				{
					

				case 1:
			{
			w = true;
		
			GameState.statusText="Disable Roboguns!";
			
			GameState.messageX = WorldObjects.objectX[o] + ( WorldObjects.imageFrameWidths[imageIndex] / 2 ) - ( (GameState.statusText.length() * 5 + 5) / 2 );
				GameState.messageY = WorldObjects.objectY[o] - 15;
					
					// Fire on a switch (scrollMode 11) turns it into behavior 10 held on frame 1
					// and sets every behavior 3 object to 0, which ends their shooting and damage.
					if( GameCanvas2.scrollMode == 11 )
					{
						WorldObjects.behaviors[o] = 10;
					WorldObjects.frameIndex[o] = 1;

					for( int b = 0; b < GameCanvas2.objectCount; b++ )
					if( WorldObjects.behaviors[b] == 3 ) WorldObjects.behaviors[b] = 0;
					}

					break;
				}
			}
			}
			
		// The test reduces to screenX between -width and screenWidth and screenY between -height
		// and screenHeight, so objects touching or overlapping the screen are drawn.
		if( ( WorldObjects.screenX >= -WorldObjects.imageFrameWidths[imageIndex]) && ( WorldObjects.screenY >= -WorldObjects.imageHeights[imageIndex] ) &&
				( WorldObjects.screenX + WorldObjects.imageFrameWidths[imageIndex] <= GameState2.screenWidth + WorldObjects.imageFrameWidths[imageIndex] ) && ( WorldObjects.screenY + WorldObjects.imageHeights[imageIndex] <= GameState2.screenHeight + WorldObjects.imageHeights[imageIndex]) )
			{
				
	
				GameCanvas2.graphics.setClip( WorldObjects.screenX, WorldObjects.screenY, WorldObjects.imageFrameWidths[imageIndex], WorldObjects.imageHeights[imageIndex] );
			// Shifting the strip left by frameIndex frame widths puts that frame under the clip.
			GameCanvas2.graphics.drawImage( GameCanvas2.tileImages[imageIndex], ( WorldObjects.screenX - WorldObjects.frameIndex[o] * WorldObjects.imageFrameWidths[imageIndex] ), WorldObjects.screenY, 0 );
			}
				
	}

	// Effects update only when a behavior 3 object was handled in this paint and the normal intro
	// is not showing.
	if(pulsingWeaponUsed&&!hudDrawn)
	{
		WorldObjects.effects.update();
	}

	// overSwitch stops performAction from firing while the player stands on a switch, and the
	// prompt is drawn last, over the objects.
	GameState.overSwitch = (byte)(( w ) ? 1 : 0);

	if(w)
	{
		
	GameCanvas2.graphics.setColor( 0xffffff );
		GameCanvas2.graphics.setClip( 0, 0, GameState2.screenWidth, GameState2.screenHeight );
		GameCanvas2.graphics.drawString( GameState.statusText, GameState.messageX + GameCanvas2.scrollX,GameState.messageY + GameCanvas2.scrollY, 0 );
		}


	}






}
