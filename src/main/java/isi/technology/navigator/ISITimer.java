package isi.technology.navigator;

import java.util.TimerTask;

/**
 * Counts ticks against a delay. As a TimerTask each run tells the listener; the owner raises the
 * count with Tick() and resets it with setTick(0), and compares it with getDelay_typing().
 */
public class ISITimer extends TimerTask {

    /**
     * run() is called on the Timer's own thread, so onTick must pass UI work to the main thread.
     * Like any TimerTask, this object can be scheduled only once.
     */
    private int tick;
    private int delay_typing;
    private ITimer iTimer;

    public interface ITimer {
        void onTick();
    }

    @Override
    public void run() {
        if (iTimer != null) {
            iTimer.onTick();
        }
    }

    /**
     * Counting does not call onTick; only run() does.
     */
    public void Tick() {
        tick++;
    }

    public int getTick() {
        return tick;
    }

    public void setTick(int tick) {
        this.tick = tick;
    }

    public int getDelay_typing() {
        return delay_typing;
    }

    public void setDelay_typing(int delay_typing) {
        this.delay_typing = delay_typing;
    }

    public void setOnTickListener(ITimer iTimer) {
        this.iTimer = iTimer;
    }
}
