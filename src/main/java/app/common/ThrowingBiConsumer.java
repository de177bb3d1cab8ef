/*
 * Two-argument callback whose accept may throw IOException, unlike java.util.function.BiConsumer.
 */
package app.common;

import java.io.IOException;

public interface ThrowingBiConsumer {
    void accept(Object first, Object second) throws IOException;
}
