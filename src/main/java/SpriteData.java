import javax.microedition.lcdui.Image;

/**
 * Static tables filled elsewhere and null until then. The length of pickupValues is the number of
 * pickup kinds, and its last index is the level-ending kind.
 */
public final class SpriteData
{
	static Image pickupSheet = null;
	static int[] frameCounts = null;
	static byte[] hitBoxWidths = null;
	static byte[] hitBoxHeights = null;
	static byte[] frameOffsetX = null;
	static byte[] frameOffsetY = null;
	static byte[] frameDelays = null;
	static byte[] frameIndexes = null;
	static byte[] spriteFlags = null;
	static byte[] spriteSizes = null;
	static byte[] spriteTypes = null;
	static byte[] spriteAnchors = null;
	static byte[] spriteSteps = null;
	static String[] spriteLabels = null;
	static int[] pickupValues = null;
	static byte[] animationIndexes = null;	// pickup sheet X offset per kind
	static byte[] animationOffsets = null;	// pickup sheet Y offset per kind
	static byte[] widthTable = null;              // pickup width per kind
	static byte[] heightTable = null;             // pickup height per kind

	static String[] pickupNames = null;
}
