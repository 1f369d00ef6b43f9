import javax.microedition.rms.RecordStore;

public final class SaveManager {
    static RecordStore store = null;

    /**
     * Keeps one 3-byte record, id 1: saved level, soundOn, vibrationOn, created as 0, 0, 1 on first
     * use. Mode 0 loads, 1 saves all three, 2 saves with the level reset to 0. Errors are only
     * printed, and the store is closed.
     */
    static void accessRecord(byte mode) {
        byte[] data = new byte[3];
        try {
            store = RecordStore.openRecordStore("DUKEREC", true);
            if (store.getNumRecords() == 0) {
                data[0] = 0;
                data[1] = 0;
                data[2] = 1;
                store.addRecord(data, 0, data.length);
            }
            switch (mode) {
                case 0:
                    byte[] saved = store.getRecord(1);
                    GameState2.savedLevel = saved[0];
                    GameState2.soundOn = saved[1];
                    GameState2.vibrationOn = saved[2];
                    store.closeRecordStore();
                    break;
                case 1:
                    data[0] = GameState2.savedLevel;
                    data[1] = GameState2.soundOn;
                    data[2] = GameState2.vibrationOn;
                    store.setRecord(1, data, 0, data.length);
                    store.closeRecordStore();
                    break;
                case 2:
                    data[0] = 0;
                    data[1] = GameState2.soundOn;
                    data[2] = GameState2.vibrationOn;
                    store.setRecord(1, data, 0, data.length);
                    store.closeRecordStore();
                    break;
            }
        } catch (Exception ex) {
            System.err.println("RS Msg: " + ex.toString());
            // A failed read or write still closes the store; closing one that is not open throws.
            try {
                store.closeRecordStore();
            } catch (Exception closeEx) {}
        }
    }
}
