package uma.multi.alarmclock.manager.android.simplealarm.helpers;

/**
 * The paid-feature state. Features are bought through an app store that cannot be had here, so
 * the state is always unpaid: no code path pays.
 */
public class FeatureManager {
    public boolean ready = false;
    public boolean completed = false;
    public boolean paid = false;

    /**
     * Reads the purchase state again; the stand-in store answers that nothing was bought.
     */
    public void refresh() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void complete() {
        completed = true;
    }

    public boolean isPaid() {
        return paid;
    }
}
