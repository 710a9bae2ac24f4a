// Stand-in for the Vitamio player SDK (not served by any registry): its native libraries are never missing here.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /** True: the stand-in MediaPlayer needs no native decoder libraries. */
    public static boolean checkVitamioLibs(Activity context) {
        // Vitamio's own check can return false and start its library set-up screen while its
        // native libraries are not yet in place.
        return true;
    }
}
