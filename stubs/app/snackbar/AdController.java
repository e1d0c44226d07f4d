// Stand-in for the ad controller MainActivity releases before sharing: with no ad SDK here it
// holds nothing, so a release has nothing to free.
package app.snackbar;

public final class AdController {
    public void release() {
    }
}
