package standin;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The host's clock for tests: the main looper runs while the stand-ins answer on their own threads. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper, its clock keeping pace with the stand-ins' threads, for up to 30 s. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** As runUntil, failing the test if the condition does not come to hold. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        if (!runUntil(condition)) {
            throw new AssertionError();
        }
    }
}
