package app.common;

import java.io.IOException;

/**
 * Converts one object, possibly failing with IOException.
 */
public interface Converter {

    /**
     * Converts {@code object}.
     * 
     * @param object The object to convert.
     */
    public Object convert(Object object) throws IOException;
}
