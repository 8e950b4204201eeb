package Wellador;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high-score record store. Records 1 to 5 hold the table, each an int written by
 * DataOutputStream.writeInt.
 */
final class ScoreStore {

    RecordStore store;

    ScoreStore() {
        try {
            store = RecordStore.openRecordStore("scores", true);
        } catch (Exception exception) {
            System.out.println("Record store not open   " + exception);
        }
    }

    final int size() {
        try {
            return store.getNumRecords();
        } catch (Exception exception) {
            return 0;
        }
    }

    final void addRecord(String text) {
        try {
            byte[] bytes = text.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        } catch (Exception exception) {
        }
    }

    /**
     * 0 where the record is missing or holds no int.
     */
    final int getScore(int id) {
        try {
            byte[] bytes = store.getRecord(id);
            return new DataInputStream(new ByteArrayInputStream(bytes)).readInt();
        } catch (Exception exception) {
            return 0;
        }
    }
}
