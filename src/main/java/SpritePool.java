/**
 * Fixed pool of projectile slots kept as parallel arrays indexed by slot. spawn writes slots
 * round-robin, reusing a slot whether or not it is still active; findHit turns the first in-flight
 * slot inside a rectangle into an impact and returns that type's spriteSteps value (loaded from
 * gunDamage); update, run once per frame, ages, moves and draws in-flight slots, steps impact
 * animations and frees finished slots. Every per-type number comes from SpriteData tables indexed
 * by the type byte, so loadResources must fill them before any call.
 */
public final class SpritePool {
    int capacity = 0;
    /**
     * searchIndex and loopIndex are the loop counters of findHit and update, held as fields, so
     * one pool must not run two findHit or two update calls at the same time.
     */
    int searchIndex = 0;
    int nextSlot = 0;
    int loopIndex = 0;
    int hitIndex = 0;
    int[] xPos = null;
    int[] yPos = null;
    int[] imageOffsetX = null;
    int[] imageOffsetY = null;
    int[] age = null;
    // 0 = free, 1 = in flight, 2 = playing impact animation
    byte[] state = null;
    byte[] animFrame = null;
    byte[] type = null;
    byte[] width = null;
    byte[] velocityX = null;
    byte[] velocityY = null;

    public SpritePool(byte capacity) {
        this.capacity = capacity;
        xPos = new int[this.capacity];
        yPos = new int[this.capacity];
        state = new byte[this.capacity];
        animFrame = new byte[this.capacity];
        type = new byte[this.capacity];
        imageOffsetX = new int[this.capacity];
        imageOffsetY = new int[this.capacity];
        age = new int[this.capacity];
        width = new byte[this.capacity];
        velocityX = new byte[this.capacity];
        velocityY = new byte[this.capacity];
    }

    public void spawn(byte type, int baseX, int baseY, int dirX, int dirY, int offX, int offY) {
        // The wrap test runs before the write, so nextSlot can equal capacity after a spawn and is
        // reset on the next one; with capacity 4 the fifth spawn reuses slot 0.
        if (nextSlot > capacity - 1) {
            nextSlot = 0;
        }
        velocityX[nextSlot] = (byte) offX;
        velocityY[nextSlot] = (byte) offY;
        this.type[nextSlot] = type;
        // Speed is direction times the type's spriteAnchors (gunSpeeds, 20 for every gun) plus the
        // offset: dirX 1 with offX 0 moves 20 pixels per update, and dirX -1 moves -20. The byte
        // cast wraps any sum outside -128..127.
        velocityX[nextSlot] = (byte) (dirX * SpriteData.spriteAnchors[type] + offX);
        velocityY[nextSlot] = (byte) (dirY * SpriteData.spriteAnchors[type] + offY);
        // The start point sits ahead of baseX by half the frame width plus 2 and above baseY by
        // half the frame height; type 2 (20 by 16) facing right starts at baseX + 12, baseY - 8.
        xPos[nextSlot] = baseX + dirX * (SpriteData.frameOffsetX[type] / 2 + 2);
        yPos[nextSlot] = baseY - SpriteData.frameOffsetY[type] / 2;
        imageOffsetX[nextSlot] = SpriteData.hitBoxWidths[type];
        imageOffsetY[nextSlot] = SpriteData.hitBoxHeights[type];
        // Facing right, width spans the frame so findHit tests xPos to xPos + width; in every
        // other direction width is 0 and only xPos counts. For types above 1 the sheet source x
        // moves by the frame width: type 3 goes from 0 to 40.
        if (dirX == 1) {
            if (type > 1) {
                imageOffsetX[nextSlot] = SpriteData.hitBoxWidths[type] + SpriteData.frameOffsetX[type];
            }
            width[nextSlot] = SpriteData.frameOffsetX[type];
        } else {
            width[nextSlot] = 0;
        }
        animFrame[nextSlot] = 0;
        age[nextSlot] = 0;
        state[nextSlot] = 1;
        nextSlot++;
    }

    /**
     * Comparisons are strict, so a point on a rectangle edge is no hit. At most one slot is
     * changed per call, and 0 is returned when none matches.
     */
    public byte findHit(int left, int top, int right, int bottom) {
        searchIndex = 0;
        while (searchIndex < capacity) {
            if (state[searchIndex] == 1 && 
                    xPos[searchIndex] + width[searchIndex] > left &&
                    yPos[searchIndex] > top && 
                    xPos[searchIndex] < right && 
                    yPos[searchIndex] < bottom) {
                // For types above 1, yPos is raised by half the impact height so the impact frame,
                // clipped from yPos downward, is centred on the hit point; type 3 (height 32)
                // moves up 16.
                if (type[searchIndex] > 1) {
                    yPos[searchIndex] = yPos[searchIndex] - SpriteData.spriteSizes[type[searchIndex]] / 2;
                }
                state[searchIndex] = 2;
                return SpriteData.spriteSteps[type[searchIndex]];
            }
            searchIndex++;
        }
        return 0;
    }

    public void update() {
        loopIndex = 0;
        while (loopIndex < capacity) {
            if (state[loopIndex] == 1) {
                age[loopIndex]++;
                // age rises before the test, and a freed slot is still drawn and moved in that
                // same pass: type 0 (limit 15) is drawn on 16 updates and freed on the 16th.
                if (age[loopIndex] > SpriteData.frameCounts[type[loopIndex]]) {
                    state[loopIndex] = 0;
                    age[loopIndex] = 0;
                }
                GameCanvas2.graphics.setClip(
                    xPos[loopIndex] + GameCanvas2.scrollX,
                    yPos[loopIndex] + GameCanvas2.scrollY,
                    SpriteData.frameOffsetX[type[loopIndex]],
                    SpriteData.frameOffsetY[type[loopIndex]]
                );
                GameCanvas2.graphics.drawImage(SpriteData.pickupSheet,
                    xPos[loopIndex] + GameCanvas2.scrollX - imageOffsetX[loopIndex],
                    yPos[loopIndex] + GameCanvas2.scrollY - imageOffsetY[loopIndex], 0);
                xPos[loopIndex] += velocityX[loopIndex];
                yPos[loopIndex] += velocityY[loopIndex];
            } else if (state[loopIndex] == 2) {
                imageOffsetX[loopIndex] = animFrame[loopIndex] * SpriteData.spriteFlags[type[loopIndex]] - SpriteData.frameDelays[type[loopIndex]];
                imageOffsetY[loopIndex] = SpriteData.frameIndexes[type[loopIndex]];
                animFrame[loopIndex]++;
                // animFrame rises before drawing and resets to 0 in the pass that frees the slot.
                // For type 2 (limit 2) the updates draw frames 1, 2, then 0, and the slot is freed
                // on the third update.
                if (animFrame[loopIndex] > SpriteData.spriteTypes[type[loopIndex]]) {
                    animFrame[loopIndex] = 0;
                    state[loopIndex] = 0;
                }
                GameCanvas2.graphics.setClip(
                    xPos[loopIndex] + GameCanvas2.scrollX,
                    yPos[loopIndex] + GameCanvas2.scrollY,
                    SpriteData.spriteFlags[type[loopIndex]],
                    SpriteData.spriteSizes[type[loopIndex]]
                );
                // Impact frames lie in a row on the sheet, starting at frameDelays (gunSpriteX)
                // and spriteFlags (gunSpriteWidths) wide, so the clip shows source x = frameDelays
                // + animFrame * width; type 2 frame 1 reads from x 60, y 44.
                GameCanvas2.graphics.drawImage(SpriteData.pickupSheet,
                    xPos[loopIndex] + GameCanvas2.scrollX - SpriteData.frameDelays[type[loopIndex]] - animFrame[loopIndex] * 
                    SpriteData.spriteFlags[type[loopIndex]],
                    yPos[loopIndex] + GameCanvas2.scrollY - imageOffsetY[loopIndex], 0);
            }
            loopIndex++;
        }
    }
}
