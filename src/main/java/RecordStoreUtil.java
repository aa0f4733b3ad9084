/*
 * Wraps MIDP record store calls so that each one opens the named store, does a single operation
 * and closes it again. Failures are turned into return values instead of exceptions. It also packs
 * ints into four big-endian bytes and back, and opens bundled resources as data streams.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{
    public static final boolean createRecordStore(String name)
    {
        try
        {
            // Opening with create set to true makes the store when it is missing. The result is
            // false only if opening or closing throws.
            RecordStore.openRecordStore(name, true).closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static final boolean recordStoreExists(String name)
    {
        try
        {
            // With create set to false, opening a missing store throws, which makes this return
            // false.
            RecordStore.openRecordStore(name, false).closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static final int addRecord(String name, byte[] data)
    {
        // Stays -1 when the open or the add fails.
        int recordId = -1;
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore(name, false);
            recordId = store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            closeQuietly(store);
        }

        return recordId;
    }

    public static final boolean setRecord(String name, int recordId, byte[] data)
    {
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore(name, false);
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            closeQuietly(store);
            return false;
        }
    }

    public static final byte[] getRecord(String name, int recordId)
    {
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore(name, false);
            // The buffer is sized to the record, so the returned array holds exactly its bytes.
            byte[] data = new byte[store.getRecordSize(recordId)];
            store.getRecord(recordId, data, 0);
            store.closeRecordStore();
            return data;
        }
        catch (Exception e)
        {
            closeQuietly(store);
            // A failure returns a one-byte array holding -1, so callers that test byte 0 against 0
            // see it as nonzero.
            return new byte[] {-1};
        }
    }

    private static final void closeQuietly(RecordStore store)
    {
        // Closes a store that a failed call left open; a null one, never opened, is ignored
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            ;
        }
    }

    public static final int bytesToInt(byte b0, byte b1, byte b2, byte b3)
    {
        // Masking with 255 stops sign extension. For example, the bytes 0, 0, 1, 44 give 256 + 44
        // = 300, and a -1 byte counts as 255.
        return ((b0 & 255) << 24) + ((b1 & 255) << 16) + ((b2 & 255) << 8) + (b3 & 255);
    }

    public static final byte[] intToBytes(int value)
    {
        byte[] bytes = new byte[4];
        // Most significant byte first, the order bytesToInt reads back. For example, 300 becomes
        // 0, 0, 1, 44.
        bytes[0] = (byte)(value >> 24 & 255);
        bytes[1] = (byte)(value >> 16 & 255);
        bytes[2] = (byte)(value >> 8 & 255);
        bytes[3] = (byte)(value & 255);
        return bytes;
    }

    public static final DataInputStream openResourceStream(String path)
    {
        try
        {
            // The lookup goes through String's class, so callers pass absolute paths such as
            // "/sound.dat".
            return new DataInputStream(path.getClass().getResourceAsStream(path));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
