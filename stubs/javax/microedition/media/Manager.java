/*
 * Stand-in for the handset's sound: the MIDP media Manager. MicroEmulator plays no AMR and these
 * machines have no audio device, so every player it makes is silent. It is compiled onto the run
 * and test classpaths ahead of MicroEmulator's jars and is not packaged with the game.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    /**
     * Returns a silent player for any content type; the stream is not read.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new SilentPlayer(type);
    }
}
