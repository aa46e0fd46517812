package app.install

import com.tortato.sdk.Tortato

public class PlayStoreReferrerFetch {
    /**
     * Loads the install referrer from the Play Store.
     * @return Result of the referrer lookup.
     */
    public suspend fun fetch(): Any? {
        // The result is passed through untyped, so callers must cast it themselves.
        return Tortato.getInstallReferrerFromPlayStore()
    }
}
