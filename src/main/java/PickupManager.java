/**
 * Two slot pools: capacity slots that move, fire and die, and maxPickups drop slots. The loop and
 * scan indexes are fields shared between methods, not locals.
 */
public final class PickupManager
{

	int capacity = 0;

	// Generic loop index
	int loopIndex = 0;

	int spawnCursor = 0;   // next enemy slot to (re)initialise
	int currentType = 0;   // type of the slot being initialised
	int scanIndex = 0;     // inner loop index for collision scans
	int pickupCursor = 0;  // next pickup slot to write
	int lastIndex = 0;     // ticks the pickup message has been shown

	// Pickup message text
	String message = "";

	// Per-slot attributes copied from the type tables
	int[] pickupPoints = null;   // health
	byte[] pickupWidths = null;
	byte[] pickupFrames = null;  // ticks per frame while dying
	byte[] pickupSpriteW = null;
	byte[] pickupSpriteH = null;

	// Per-slot runtime state
	int[] posX = null;     // world X
	int[] posY = null;     // world Y
	int[] drawX = null;    // screen X
	int[] drawY = null;    // screen Y
	int[] startX = null;   // X at the start of the step
	int[] startY = null;   // Y at the start of the step
	byte[] frame = null;   // animation frame
	byte[] facing = null;  // 1 = right, -1 = left
	byte[] moveDir = null;
	// 0 = waiting to respawn, 1 = active, 2 = dying, -1 = inactive
	byte[] state = null;
	byte[] typeId = null;    // type id = row in the type tables
	byte[] timer = null;     // tick counter
	byte[] animState = null; // current animation id
	int[] rightEdge = null;
	int[] bottomEdge = null;
	byte[] fireTimer = null; // firing cadence counter

	// number of pickup slots
	byte maxPickups = 0;
	// number of spawns after which dead slots stop respawning
	int activeLimit = 0;
	// spawns so far
	int countAlive = 0;

	// --- pickups -----------------------------------------------------
	int[] pickupX = null;
	int[] pickupY = null;
	byte[] pickupKind = null;
	byte[] pickupState = null;     // 0 = on the ground, 1 = showing message, -1 = free
	int[] pickupAge = null;

	// type spawned once every slot is inactive
	byte finalType = 0;

	// set once that final spawn has happened
	byte completed = 0;

	// set once a help pickup has been dropped; cleared when a pickup is taken or expires
	byte waitFlag = 0;
	// player Y seen at the previous steering step
	int lastTime = 0;

	//--------------------------------------------------------------------
	// count = number of slots, spawnOffset = extra spawns allowed beyond
	// count, maxFly = number of pickup slots.
	//--------------------------------------------------------------------
	public PickupManager(byte count, byte spawnOffset, byte maxFly)
	{
		this.capacity = count;
		// countAlive grows on every init, respawns included, and dead slots respawn only while it
		// is below activeLimit. With count 4 and offset 6, slots stop coming back after 10 spawns.
		this.activeLimit = count + spawnOffset;

		pickupPoints = new int[capacity];
		pickupWidths = new byte[capacity];
		pickupFrames = new byte[capacity];
		pickupSpriteW = new byte[capacity];
		pickupSpriteH = new byte[capacity];

		posX = new int[capacity];
		posY = new int[capacity];
		drawX = new int[capacity];
		drawY = new int[capacity];
		startX = new int[capacity];
		startY = new int[capacity];
		frame = new byte[capacity];
		facing = new byte[capacity];
		moveDir = new byte[capacity];
		state = new byte[capacity];
		typeId = new byte[capacity];
		timer = new byte[capacity];
		animState = new byte[capacity];
		rightEdge = new int[capacity];
		bottomEdge = new int[capacity];
		fireTimer = new byte[capacity];

		this.maxPickups = maxFly;
		// Stays false until the final spawn in updatePickups.
		GameState.ready = false;

		pickupKind = new byte[this.maxPickups];
		pickupState = new byte[this.maxPickups];
		pickupX = new int[this.maxPickups];
		pickupY = new int[this.maxPickups];
		pickupAge = new int[this.maxPickups];

		// mark all pickup slots free
		loopIndex = 0;
		while (loopIndex < this.maxPickups)
		{
			pickupState[loopIndex] = -1;
			loopIndex++;
		}
	}

	public void setFinalType(byte d)
	{
		finalType = d;
	}

	//--------------------------------------------------------------------
	// Spawn into the next slot, wrapping round.
	//--------------------------------------------------------------------
	public void spawnPickup(byte id, int x, int y)
	{
		// Wraps to slot 0 and overwrites it whatever its state.
		if (spawnCursor > capacity - 1)
		{
			spawnCursor = 0;
		}

		initPickup(spawnCursor, id, x, y);
		spawnCursor++;
	}

	/**
	 * id is the slot index and type is the row in the Assets tables.
	 */
	private void initPickup(int id, byte type, int x, int y)
	{
		countAlive++;

		typeId[id] = type;
		// Animation 1 goes with facing -1, as in steerPickup.
		animState[id] = 1;

		currentType = typeId[id];
		pickupPoints[id] = Assets.enemyHealth[currentType];
		pickupWidths[id] = Assets.enemyKinds[currentType];
		pickupFrames[id] = Assets.enemySpeeds[currentType];
		pickupSpriteW[id] = Assets.enemyWidths[currentType];
		pickupSpriteH[id] = Assets.enemyHeights[currentType];

		// --- start position ---
		posX[id] = x;
		posY[id] = y;

		// keep it on the map; on level 10 leave a band at the right
		if (GameState2.level == 10 && posX[id] > GameCanvas2.mapPixelWidth - pickupSpriteW[id] - 100)
		{
			posX[id] = GameCanvas2.mapPixelWidth - pickupSpriteW[id] - 100;
		}
		else if (posX[id] > GameCanvas2.mapPixelWidth - pickupSpriteW[id])
		{
			posX[id] = GameCanvas2.mapPixelWidth - pickupSpriteW[id];
		}
		else if (posX[id] < 0)
		{
			posX[id] = 0;
		}
		if (posY[id] > GameCanvas2.mapPixelHeight - pickupSpriteH[id])
		{
			posY[id] = GameCanvas2.mapPixelHeight - pickupSpriteH[id];
		}
		else if (posY[id] < 0)
		{
			posY[id] = 0;
		}

		// --- runtime fields ---
		startX[id] = posX[id];
		startY[id] = posY[id];
		frame[id] = 0;
		facing[id] = -1;
		moveDir[id] = -1;
		state[id] = 1;
		timer[id] = 0;

		rightEdge[id] = Assets.enemyFrames[currentType].frameX[animState[id]] + Assets.enemyWidths[currentType];
		bottomEdge[id] = Assets.enemyFrames[currentType].frameY[animState[id]] + Assets.enemyHeights[currentType];
	}

	//--------------------------------------------------------------------
	// Per-frame update: help drops, final spawn, pickups, then all slots.
	//--------------------------------------------------------------------
	public void updatePickups()
	{

		// waitFlag allows one help drop until a pickup is taken or expires. Both conditions can
		// fire in the same frame and add two pickups. Kind 4 adds energy when collected.
		if (waitFlag == 0)
		{
			if (GameState.outOfAmmo == 1)
			{
				addPickupClamped((GameState.playerX + GameCanvas2.mapPixelWidth) / 2,
								 GameState.playerY,
								 GameState.selectedGun);
				GameState.outOfAmmo = 0;
				waitFlag = 1;
			}
			if (GameState.health < 10)
			{
				addPickupClamped((GameState.playerX + GameCanvas2.mapPixelWidth) / 2,
								 GameState.playerY,
								 (byte) 4);
				waitFlag = 1;
			}
		}

		// once every slot is inactive, spawn the final one off screen
		if (completed == 0)
		{
			int anyActive = 0;
			for (int slot = 0; slot < capacity; slot++)
			{
				if (state[slot] != -1)
				{
					anyActive = 1;
					break;
				}
			}
			if (anyActive == 0)
			{
				completed = 1;
				GameState.ready = true;
				if (GameState.playerX >= GameCanvas2.mapPixelWidth / 2)
				{
					spawnPickup(finalType, GameState.playerX - GameState2.screenWidth, GameState.playerY);
				}
				else
				{
					spawnPickup(finalType, GameState.playerX + GameState2.screenWidth, GameState.playerY);
				}
			}
		}

		loopIndex = 0;
		while (loopIndex < maxPickups) {
			// Ends the whole update early, so no remaining pickup or slot is updated or drawn this
			// frame.
			if (GameState.health == 0 && !GameState.ready && completed != 0) {
				return;
			}
			switch (pickupState[loopIndex]) {
				case 0:
					// Clips to the pickup box, then offsets the sheet so this kind's cell lands
					// inside it.
					GameCanvas2.graphics.setClip(pickupX[loopIndex] + GameCanvas2.scrollX, pickupY[loopIndex] + GameCanvas2.scrollY, SpriteData.widthTable[pickupKind[loopIndex]], SpriteData.heightTable[pickupKind[loopIndex]]);
					GameCanvas2.graphics.drawImage(SpriteData.pickupSheet, pickupX[loopIndex] + GameCanvas2.scrollX - SpriteData.animationIndexes[pickupKind[loopIndex]], pickupY[loopIndex] + GameCanvas2.scrollY - SpriteData.animationOffsets[pickupKind[loopIndex]], 0);

					// collected by the player
					if (GameState.playerX < pickupX[loopIndex] + SpriteData.widthTable[pickupKind[loopIndex]] &&
							GameState.playerRight > pickupX[loopIndex] &&
							GameState.playerY < pickupY[loopIndex] + SpriteData.heightTable[pickupKind[loopIndex]] &&
							GameState.playerBottom > pickupY[loopIndex]) {

						// lastIndex is one counter for all slots showing a message.
						pickupState[loopIndex] = 1;
						lastIndex = 0;
						waitFlag = 0;
						message = new StringBuffer().append("Got ").append(SpriteData.pickupNames[pickupKind[loopIndex]]).append("!").toString();

						if (pickupKind[loopIndex] == 7) {
							GameState.ready = false;
						}

						// the last kind completes the level
						if (pickupKind[loopIndex] == SpriteData.pickupValues.length - 1) {
							GameState.health = 100;
							GameState.armor = 100;
							GameState.playState = 1;

							if (GameState2.level > GameState2.savedLevel) {
								GameState2.savedLevel++;
								// With maxLevels 5, savedLevel stays at 4 and the save is
								// skipped.
								if (GameState2.savedLevel > GameState2.maxLevels - 1) {
									GameState2.savedLevel = (byte) (GameState2.maxLevels - 1);
									break;
								}
								if (GameState2.level == GameState2.maxLevels) {
									GameState.onLastLevel = 1;
								}
								SaveManager.accessRecord((byte) 1);
							}
							break;
						}

						// kinds 0..3 are guns
						if (pickupKind[loopIndex] < 4) {
							// Guns add their own amount, unlock the slot and become selected if
							// their index is higher.
							GameState.gunAmmo[pickupKind[loopIndex]] += SpriteData.pickupValues[pickupKind[loopIndex]];
							GameState.gunSlots[pickupKind[loopIndex]] = 1;
							if (GameState.selectedGun < pickupKind[loopIndex]) {
								GameState.selectedGun = pickupKind[loopIndex];
							}
						} else {
							switch (pickupKind[loopIndex]) {
								case 4:
									GameState.health += SpriteData.pickupValues[pickupKind[loopIndex]];
									if (GameState.health > 100) {
										GameState.health = 100;
									}
									break;
								case 5:  // armor
									if (GameState.armor + SpriteData.pickupValues[pickupKind[loopIndex]] > 100) {
										GameState.armor = 100;
									} else {
										GameState.armor += SpriteData.pickupValues[pickupKind[loopIndex]];
									}
									break;
								case 6:  // ammo
									// Adds the amount listed for the selected gun's kind.
									GameState.gunAmmo[GameState.selectedGun] += SpriteData.pickupValues[GameState.selectedGun];
									break;
								case 7:
									GameState.ready = false;
									break;
								default:
									break;
							}
						}
					}

					// Kind 7 never ages and stays until taken. Others are freed on the 101st frame
					// on the ground.
					if (pickupKind[loopIndex] != 7) {
						pickupAge[loopIndex]++;
					}

					// expired
					if (pickupAge[loopIndex] > 100) {
						pickupState[loopIndex] = -1;
						pickupAge[loopIndex] = 0;
						waitFlag = 0;
					}
					break;
				case 1:
					GameCanvas2.graphics.setColor(0xFFFFFF);
					GameCanvas2.graphics.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
					// Centred on the first argument at about 5 px per character. Both 10 and 11
					// characters shift it left by 25 because of integer division.
					GameCanvas2.graphics.drawString(message,
							GameState.playerScreenX + GameState.playerWidth / 2 - message.length() / 2 * 5,
							GameState.playerScreenY - 20,
							0);
					lastIndex++;
					// Each message is shown for 11 frames.
					if (lastIndex > 10) {
						lastIndex = 0;
						pickupState[loopIndex] = -1;
					}
					break;
				default:
					break;
			}
			loopIndex++;
		}

		loopIndex = 0;
		while (loopIndex < capacity) {
			// Edges are recomputed here each frame before the hit and collision tests use them.
			drawX[loopIndex] = posX[loopIndex] + GameCanvas2.scrollX;
			drawY[loopIndex] = posY[loopIndex] + GameCanvas2.scrollY;

			rightEdge[loopIndex] = posX[loopIndex] + pickupSpriteW[loopIndex];
			bottomEdge[loopIndex] = posY[loopIndex] + pickupSpriteH[loopIndex];

			// draw only when on screen
			if (drawX[loopIndex] >= -pickupSpriteW[loopIndex] && drawY[loopIndex] >= -pickupSpriteH[loopIndex]
					&& drawX[loopIndex] + pickupSpriteW[loopIndex] <= GameState2.screenWidth + pickupSpriteW[loopIndex]
					&& drawY[loopIndex] + pickupSpriteH[loopIndex] <= GameState2.screenHeight + pickupSpriteH[loopIndex]
					&& state[loopIndex] != -1) {
				GameCanvas.loadImage(typeId[loopIndex]);
				GameCanvas2.graphics.setClip(drawX[loopIndex], drawY[loopIndex], pickupSpriteW[loopIndex], pickupSpriteH[loopIndex]);
				// Frames sit side by side from the animation's origin, frame times width to the
				// right.
				GameCanvas2.graphics.drawImage(Assets.enemyImages[typeId[loopIndex]], drawX[loopIndex] - Assets.enemyFrames[typeId[loopIndex]].frameX[animState[loopIndex]] - frame[loopIndex] * pickupSpriteW[loopIndex],
						drawY[loopIndex] - Assets.enemyFrames[typeId[loopIndex]].frameY[animState[loopIndex]], 0);
			}

			switch (state[loopIndex]) {
				case 0:  // respawn off screen after a delay
					timer[loopIndex]++;
					// The slot waits 11 frames, then reappears at the same Y. initPickup sets its
					// state back to 1.
					if (timer[loopIndex] > 10) {
						if (GameState.playerX >= GameCanvas2.mapPixelWidth / 2) {
							initPickup(loopIndex, typeId[loopIndex], GameState.playerX - GameState2.screenWidth, posY[loopIndex]);
						} else {
							initPickup(loopIndex, typeId[loopIndex], GameState.playerX + GameState2.screenWidth, posY[loopIndex]);
						}
					}
					break;
				case 1:  // active
					timer[loopIndex]++;
					// The counter is reset each time, so this is always true and the slot steers
					// every frame.
					if (timer[loopIndex] > 0) {
						startX[loopIndex] = posX[loopIndex];
						startY[loopIndex] = posY[loopIndex];
						timer[loopIndex] = 0;
						frame[loopIndex]++;
						steerPickup(loopIndex);
					}

					// Wrapped after steering, because steerPickup may switch to an animation with
					// fewer frames.
					if (frame[loopIndex] > Assets.enemyFrames[typeId[loopIndex]].frameSize[animState[loopIndex]] - 1) {
						frame[loopIndex] = 0;
					}

					pickupPoints[loopIndex] -= GameState.projectiles.findHit(posX[loopIndex], posY[loopIndex],
							rightEdge[loopIndex], bottomEdge[loopIndex]);

					// Health is clamped to 0, and the dying animation is 4 or 5 depending on
					// facing.
					if (pickupPoints[loopIndex] < 1) {
						pickupPoints[loopIndex] = 0;
						state[loopIndex] = 2;
						frame[loopIndex] = 0;
						if (GameState2.soundOn == 1) {
						}
						if (facing[loopIndex] == 1) {
							animState[loopIndex] = 4;
						} else {
							animState[loopIndex] = 5;
						}
					}
					break;
				case 2:  // dying: play the animation once, then drop a pickup
					timer[loopIndex]++;
					// Advances one frame every pickupFrames+1 ticks and then holds the last frame.
					if (timer[loopIndex] > pickupFrames[loopIndex]) {
						timer[loopIndex] = 0;
						frame[loopIndex]++;
						if (frame[loopIndex] > Assets.enemyFrames[typeId[loopIndex]].frameSize[animState[loopIndex]] - 1) {
							frame[loopIndex] = (byte) (Assets.enemyFrames[typeId[loopIndex]].frameSize[animState[loopIndex]] - 1);
							if (countAlive < activeLimit) {
								state[loopIndex] = 0;
							} else {
								state[loopIndex] = -1;
							}
							// After completed is set, every death drops the level-ending kind.
							// With health 3 and level 2, it scores 500.
							if (completed == 1) {
								// the final one always drops the last kind
								addPickup(posX[loopIndex] + pickupSpriteW[loopIndex] / 2, posY[loopIndex] + pickupSpriteH[loopIndex], (byte) (SpriteData.pickupValues.length - 1));
								GameState.ready = true;
								GameState.score += Assets.enemyHealth[typeId[loopIndex]] * 100 + GameState2.level * 100;
							} else {
								spawnRandomPickup(posX[loopIndex] + pickupSpriteW[loopIndex] / 2, posY[loopIndex] + pickupSpriteH[loopIndex], 5);
								GameState.score += Assets.enemyHealth[typeId[loopIndex]] * 100;
							}
						}
					}
					break;
				default:
					break;
			}
			loopIndex++;
		}
	}

	//--------------------------------------------------------------------
	// Roll a random kind; rolls at or above the last kind drop nothing.
	//--------------------------------------------------------------------
	private void spawnRandomPickup(int x, int y, int vol) {
		// The mask clears the sign bit so the remainder is not negative. With 9 kinds and vol 5, 8
		// of 14 rolls drop something.
		byte id = (byte) ((GameCanvas2.random.nextInt() & 0x7fffffff) % (SpriteData.pickupValues.length + vol));
		if (id < SpriteData.pickupValues.length - 1) {
			addPickup(x, y, id);
		}
	}

	//--------------------------------------------------------------------
	// Place a pickup centred on x, resting on y; slots holding the last
	// kind are skipped.
	//--------------------------------------------------------------------
	private void addPickup(int x, int y, byte id) {
		if ((byte) pickupCursor > (byte) (maxPickups - 1)) {
			pickupCursor = 0;
		}
		// A slot keeps its kind after being freed, so any slot that ever held the level-ending
		// kind is passed over from then on.
		if (pickupKind[pickupCursor] == SpriteData.pickupValues.length - 1) {
			pickupCursor++;
			addPickup(x, y, id);
			return;
		}
		pickupKind[pickupCursor] = id;
		pickupState[pickupCursor] = 0;
		// Centred on x with its bottom on y. With width 16, x 100 gives 92.
		pickupX[pickupCursor] = x - SpriteData.widthTable[pickupKind[pickupCursor]] / 2;
		pickupY[pickupCursor] = y - SpriteData.heightTable[pickupKind[pickupCursor]];
		pickupAge[pickupCursor] = 0;
		pickupCursor++;
	}

	//--------------------------------------------------------------------
	// Like addPickup, but keeps the pickup inside the world.
	//--------------------------------------------------------------------
	private void addPickupClamped(int x, int y, byte id) {
		try {
			if (pickupCursor > maxPickups - 1) {
				pickupCursor = 0;
			}
			if (pickupKind[pickupCursor] == SpriteData.pickupValues.length - 1) {
				pickupCursor++;
				addPickupClamped(x, y, id);
				return;
			}
			pickupKind[pickupCursor] = id;
			pickupState[pickupCursor] = 0;
			// Only the right side is clamped. Y is moved 50 down unless within 100 of the bottom,
			// where it is moved 1 up. With worldHeight 320, y 100 gives 150 and y 250 gives 249.
			if (x - SpriteData.widthTable[pickupKind[pickupCursor]] / 2 > GameCanvas2.mapPixelWidth) {
				pickupX[pickupCursor] = GameCanvas2.mapPixelWidth - 50;
			} else {
				pickupX[pickupCursor] = x - SpriteData.widthTable[pickupKind[pickupCursor]] / 2;
			}
			if (y < GameCanvas2.mapPixelHeight - 100) {
				pickupY[pickupCursor] = y + 50;
			} else {
				pickupY[pickupCursor] = y - 1;
			}
			pickupAge[pickupCursor] = 0;
			pickupCursor++;
		} catch (Exception e) {
			System.out.println("set_pickup");
			e.printStackTrace();
		}
	}

	//--------------------------------------------------------------------
	// Move one slot towards the player; fire when level with it.
	//--------------------------------------------------------------------
	private void steerPickup(int id) {
		int aY = 0;  // blocked by another slot
		int aX = 0;  // fired this step
		// In a 16 px band on either side, the slot holds its X. It fires only if playerY matches
		// lastTime. lastTime is shared by all slots and rewritten at the end of every call.
		if (posX[id] < GameState.playerRight + 16 && posX[id] > GameState.playerRight) {
			posX[id] = startX[id];
			if (GameState.playerY == lastTime) {
				posY[id] = (posY[id] + GameState.playerY) / 2;
				animState[id] = 3;
				facing[id] = -1;
				fireProjectile(id);
				aX = 1;
			} else {
				animState[id] = 1;
			}
		}
		else if (rightEdge[id] > GameState.playerX - 16 && rightEdge[id] < GameState.playerX) {
			posX[id] = startX[id];
			if (GameState.playerY == lastTime) {
				posY[id] = (posY[id] + GameState.playerY) / 2;
				animState[id] = 2;
				facing[id] = 1;
				fireProjectile(id);
				aX = 1;
			} else {
				animState[id] = 0;
			}
		}
		else {
			// Within 64 px, the slot turns toward the band it is in.
			if (posX[id] < GameState.playerRight + 64 && posX[id] > GameState.playerRight) {
				facing[id] = -1;
			}
			if (rightEdge[id] > GameState.playerX - 64 && rightEdge[id] < GameState.playerX) {
				facing[id] = 1;
			}
			if (facing[id] == 1) {
				animState[id] = 0;
			}
			else if (facing[id] == -1) {
				animState[id] = 1;
			}
		}
		// do not walk through a slot that is firing
		scanIndex = 0;
		while (scanIndex < capacity) {
			// Overlap by more than 10 px with another live slot that is playing animation 2 or 3
			// puts the slot back where it started.
			if (state[scanIndex] > 0 && scanIndex != id
					&& posX[id] < rightEdge[scanIndex] - 10 && posY[id] < bottomEdge[scanIndex] - 10
					&& rightEdge[id] > posX[scanIndex] + 10 && bottomEdge[id] > posY[scanIndex] + 10
					&& (animState[scanIndex] == 3 || animState[scanIndex] == 2)) {
				posX[id] = startX[id];
				posY[id] = startY[id];
				aY = 1;
				break;
			}
			scanIndex++;
		}
		if (aX == 0 && aY == 0) {
			// The step is 5..13. With posY 100, playerY 60 and step 7, Y becomes 160/2 - 7 = 73.
			GameCanvas2.randomOffset = 5 + (GameCanvas2.random.nextInt() & 0x7fffffff) % 9;
			posX[id] += facing[id] * GameCanvas2.randomOffset;
			posY[id] = (posY[id] + GameState.playerY) / 2 - GameCanvas2.randomOffset;
		} else if (aY == 0 && (typeId[id] == 2 || typeId[id] == 3 || typeId[id] == 7)) {
			GameCanvas2.randomOffset = 5 + (GameCanvas2.random.nextInt() & 0x7fffffff) % 9;
			posY[id] = (posY[id] + GameState.playerY) / 2 - GameCanvas2.randomOffset;
		}
		lastTime = GameState.playerY;
		avoidWalls(id);
	}

	//--------------------------------------------------------------------
	// Push a slot out of obstacles and back inside the world.
	//--------------------------------------------------------------------
	private void avoidWalls(int id) {
		int aY = 0;  // hit an obstacle
		scanIndex = 0;
		while (scanIndex < Obstacles.count) {
			// On a hit, the slot reverts, drops 5 px and steps 5..14 px away from the obstacle
			// side it straddles.
			if (posX[id] < Obstacles.right[scanIndex] && rightEdge[id] > Obstacles.left[scanIndex]
					&& bottomEdge[id] - 4 < Obstacles.bottom[scanIndex] && bottomEdge[id] > Obstacles.top[scanIndex]) {
				posX[id] = startX[id];
				posY[id] = startY[id];
				posY[id] += 5;
				aY = 1;
				if (posX[id] < Obstacles.left[scanIndex] && rightEdge[id] > Obstacles.left[scanIndex]) {
					posX[id] = startX[id];
					facing[id] = 1;
					GameCanvas2.randomOffset = 5 + (GameCanvas2.random.nextInt() & 0x7fffffff) % 10;
					posX[id] += facing[id] * GameCanvas2.randomOffset;
					animState[id] = 0;
				}
				else if (rightEdge[id] > Obstacles.right[scanIndex] && posX[id] < Obstacles.right[scanIndex]) {
					posX[id] = startX[id];
					facing[id] = -1;
					GameCanvas2.randomOffset = 5 + (GameCanvas2.random.nextInt() & 0x7fffffff) % 10;
					posX[id] += facing[id] * GameCanvas2.randomOffset;
					animState[id] = 1;
				}
				break;
			}
			scanIndex++;
		}
		if (rightEdge[id] > GameCanvas2.mapPixelWidth) {
			animState[id] = 1;
			if (aY == 0) {
				GameCanvas2.randomOffset = 5 + (GameCanvas2.random.nextInt() & 0x7fffffff) % 10;
				// Uses the edge from before this move. Width 40 and rightEdge 1010 give an X
				// between 956 and 965.
				posX[id] = rightEdge[id] - (pickupSpriteW[id] + GameCanvas2.randomOffset);
			}
			facing[id] = -1;
		} else if (posX[id] < 0) {
			animState[id] = 0;
			if (aY == 0) {
				posX[id] = 0;
			}
			facing[id] = 1;
		}
		// still outside: move it off screen next to the player
		if (posX[id] > GameCanvas2.mapPixelWidth || posX[id] < 0) {
			if (GameState.playerX >= GameCanvas2.mapPixelWidth / 2) {
				posX[id] = GameState.playerX - GameState2.screenWidth;
				facing[id] = 1;
				animState[id] = 0;
			} else {
				posX[id] = GameState.playerX + GameState2.screenWidth;
				facing[id] = -1;
				animState[id] = 1;
			}
		}
		if (bottomEdge[id] > GameCanvas2.mapPixelHeight) {
			// Keeps a 1 px margin from the top and bottom edges.
			posY[id] = GameCanvas2.mapPixelHeight - pickupSpriteH[id] - 1;
		}
		else if (posY[id] < 0) {
			posY[id] = 1;
		}
	}

	//--------------------------------------------------------------------
	// Fire every 11th call.
	//--------------------------------------------------------------------
	private void fireProjectile(int id) {
		// fireTimer starts at 0, so the first shot is on the 11th call. The shot starts at the
		// sprite's horizontal centre.
		fireTimer[id]++;
		if (fireTimer[id] > 10) {
			Assets.enemyShots.spawn(Assets.enemyKinds[typeId[id]], posX[id] + pickupSpriteW[id] / 2, posY[id] + Assets.enemyFrameDelays[typeId[id]], facing[id], 0, 0, 0);
			if (GameState2.soundOn == 1) {
			}
			fireTimer[id] = 0;
		}
	}
}
