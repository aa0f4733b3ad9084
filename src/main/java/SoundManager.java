/*
 * Plays sounds and stores the sound and vibration settings, mostly through static state. Its one
 * instance acts both as the Nokia Sound listener and as the body of a retry thread. The
 * constructor sizes the sound table, loads the two flags from the GameEffect record store and then
 * records itself as that instance, so it must run before any sound is played. Sounds are loaded
 * from /sound.dat the first time they are played, only one index is current at a time, and a
 * looping sound is discarded when stopped so it is loaded again next time.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundManager implements SoundListener, Runnable
{
    /**
     * Both flags stay on unless the stored settings say otherwise.
     */
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;
    private static Sound[] sounds;
    /**
     * -1 means no sound is current.
     */
    private static int currentSound = -1;
    private static SoundManager instance;
    /**
     * Read by the listener and the retry thread to decide whether to loop, and whether to keep
     * restarting.
     */
    private static boolean looping;

    protected SoundManager(short count)
    {
        sounds = new Sound[count];
        loadSettings();
        instance = this;
    }

    private static final synchronized void loadSound(int index)
    {
        DataInputStream stream = null;

        try
        {
            // sound.dat starts with a count followed by the offsets of each sound
            stream = RecordStoreUtil.openResourceStream("/sound.dat");
            // The header is a count followed by count + 1 offsets. Sound i spans offsets[i] to
            // offsets[i + 1], measured from the end of the header because the skip happens after
            // it is read. For example, offsets 0, 120, 300 make sound 1 a 180-byte block that
            // starts 120 bytes in.
            int[] offsets = new int[stream.readInt() + 1];

            for (int i = 0; i < offsets.length; ++i)
            {
                offsets[i] = stream.readInt();
            }

            byte[] data = new byte[offsets[index + 1] - offsets[index]];
            stream.skipBytes(offsets[index]);
            stream.readFully(data);
            sounds[index] = new Sound(data, 1);
            sounds[index].init(data, 1);
            sounds[index].setGain(200);
            sounds[index].setSoundListener(instance);
            stream.close();
        }
        catch (Exception e)
        {
            // On failure the slot stays null, so the play call in playSound then throws and its
            // catch ends the call quietly.
            try
            {
                stream.close();
            }
            catch (Exception closeFailed)
            {
                ;
            }
        }
    }

    public static final void playSound(int index, boolean loop)
    {
        if (soundOn)
        {
            try
            {
                // Asking to loop the sound that is already current leaves it playing without a
                // restart.
                if (currentSound == index && loop)
                {
                    return;
                }

                if (currentSound != -1)
                {
                    stopSound(currentSound);
                }

                if (sounds[index] == null)
                {
                    loadSound(index);
                }

                looping = loop;

                if (loop)
                {
                    sounds[index].play(0);
                }
                else
                {
                    sounds[index].play(1);
                }

                currentSound = index;

                // Keep retrying from a thread when playback did not start
                if (sounds[index].getState() != 0)
                {
                    (new Thread(instance)).start();
                }
            }
            catch (Exception e)
            {
                return;
            }
        }
    }

    public static final void stopSound(int index)
    {
        if (index != -1)
        {
            // Only the current index is acted on, so stopAll ends up stopping just the sound that
            // is playing.
            if (currentSound == index && sounds[index] != null)
            {
                boolean wasLooping = looping;
                // Cleared before stopping so that the listener and the retry thread do not restart
                // the sound.
                looping = false;
                sounds[index].stop();

                if (wasLooping)
                {
                    // A looped sound is dropped here and loaded again from the file on its next
                    // play.
                    sounds[index] = null;
                }

                currentSound = -1;
            }
        }
    }

    public static final synchronized void stopAll()
    {
        for (int i = 0; i < sounds.length; ++i)
        {
            stopSound(i);
        }
    }

    public static final void vibrate()
    {
        if (vibrationOn)
        {
            try
            {
                DeviceControl.startVibra(100, 200L);
            }
            catch (Exception e)
            {
                return;
            }
        }
    }

    private static final void loadSettings()
    {
        // Record 1 holds the sound flag, record 2 the vibration flag
        if (RecordStoreUtil.recordStoreExists("GameEffect"))
        {
            byte[] soundRecord = RecordStoreUtil.getRecord("GameEffect", 1);
            byte[] vibrationRecord = RecordStoreUtil.getRecord("GameEffect", 2);
            // A failed read returns a -1 byte, which counts as enabled.
            setSoundOn(soundRecord[0] != 0);
            setVibrationOn(vibrationRecord[0] != 0);
        }
        else
        {
            // In a new store the two additions get record IDs 1 and 2, which the setters then
            // overwrite.
            RecordStoreUtil.createRecordStore("GameEffect");
            byte[] soundRecord = new byte[1];
            soundRecord[0] = 1;
            RecordStoreUtil.addRecord("GameEffect", soundRecord);
            byte[] vibrationRecord = new byte[1];
            vibrationRecord[0] = 1;
            RecordStoreUtil.addRecord("GameEffect", vibrationRecord);
        }
    }

    public static final boolean isSoundOn()
    {
        return soundOn;
    }

    public static final void setSoundOn(boolean enabled)
    {
        // Persists the flag before changing it in memory. Turning sound off stops the current
        // sound, and with nothing current the call does nothing.
        RecordStoreUtil.setRecord("GameEffect", 1, new byte[]{(byte)(enabled ? 1 : 0)});
        soundOn = enabled;

        if (!enabled)
        {
            stopSound(currentSound);
        }
    }

    public static final boolean isVibrationOn()
    {
        return vibrationOn;
    }

    public static final void setVibrationOn(boolean enabled)
    {
        RecordStoreUtil.setRecord("GameEffect", 2, new byte[]{(byte)(enabled ? 1 : 0)});
        vibrationOn = enabled;
    }

    public final void soundStateChanged(Sound sound, int event)
    {
        try
        {
            // Restart the looping sound when it reports it has finished
            if (looping && event == 1 && currentSound != -1 && sounds[currentSound] != null && sound != null && sound.equals(sounds[currentSound]))
            {
                // Restarts the sound every 500 ms on the listener's thread until it reports state
                // 0 or looping is cleared.
                while (looping)
                {
                    sound.play(0);

                    if (sound.getState() == 0)
                    {
                        return;
                    }

                    Thread.sleep(500L);
                }
            }
        }
        catch (Exception e)
        {
            ;
        }
    }

    public final void run()
    {
        try
        {
            // Replays the current sound every 500 ms until it reports state 0. Any exception ends
            // the thread, including the index becoming -1 after stopSound.
            do
            {
                if (looping)
                {
                    sounds[currentSound].play(0);
                }
                else
                {
                    sounds[currentSound].play(1);
                }

                if (sounds[currentSound].getState() == 0)
                {
                    return;
                }

                Thread.sleep(500L);
            }
            while (true);
        }
        catch (Exception e)
        {
            return;
        }
    }
}
