/*
 * ViewModel holding one insertion-ordered map that callers read and modify directly through
 * getMap.
 */
package app.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ValueMapViewModel extends androidx.lifecycle.ViewModel {

    private final Map map = new LinkedHashMap<>();

    public final Map getMap() {
        return map;
    }
}
