package app.install

import com.tortato.sdk.Tortato

public class ReferrerFetch {
    /**
     * Loads install referrer information for the current app install.
     */
    public suspend fun fetch() {
        // Nothing is returned, so this call runs only for its side effects.
        Tortato.fetchInstallReferrer()
    }
}
