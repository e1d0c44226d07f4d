// Stand-in for the ad controller MainActivity releases before sharing: with no ad SDK here it
// holds nothing, so a release only marks it released.
package app.snackbar;

public final class AdController {
    public boolean released;

    public void release() {
        released = true;
    }
}
