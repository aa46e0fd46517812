/*
 * Passes location extras and the provider name to a BundleSink, but only for providers starting
 * with "gps" and only when the sampling flag is set.
 */
package location.logging;

import android.content.Context;
import android.os.Bundle;

import sampling.SamplingConfig;

import text.TextKt;

import sink.BundleSink;

public final class GpsLogger {

    // Roughly one instance in ten thousand forwards GPS extras.
    public static final boolean sampled = SamplingConfig.source.getRandom().nextDouble() <= 0.0001;

    public final BundleSink sink;

    public GpsLogger(Context context) {
        this.sink = new BundleSink(context, 1);
    }

    public final void forward(Bundle extras, String provider) {
        // The static flag is drawn once when the class loads, so every instance shares the same
        // decision.
        if (sampled && TextKt.startsWith(provider, "gps", true)) {
            sink.write(extras, provider);
        }
    }
}
