/*
 * Stand-in for the support library's FragmentManager: it hands on the activity's framework
 * FragmentManager, which does the work.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager platformManager;

    public FragmentManager(android.app.FragmentManager platformManager) {
        this.platformManager = platformManager;
    }
}
