package com.nokia.mid.sound;

/**
 * Plain stand-in for the phone's tone player, which no registry serves. It plays no audio; it keeps
 * the state a player reports (0 while playing, 1 when stopped) and tells its listener of each change.
 */
public class Sound {
    private int state = 1;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
        setState(1);
    }

    public void setGain(int gain) {
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    /** Loops 0 plays until stopped, 1 plays once. */
    public void play(int loops) {
        // Stays 0 until stop, unlike the phone, which stops after finite loops.
        setState(0);
    }

    public void stop() {
        setState(1);
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.soundStateChanged(this, state);
            }
        }
    }
}
