/*
 * Models a transport event whose extra values live in a string-to-string map, with its abstract
 * accessors supplied by the generated AutoValue_EventInternal subclass. The typed getters read the
 * map and parse strings back into numbers, while the Builder's put methods turn numbers into
 * strings, so values round-trip as decimal text. builder() starts from an empty HashMap, and
 * toBuilder() copies every field plus a new copy of the map, so edits to a builder never touch the
 * source event.
 */
package app.common;

import com.google.android.datatransport.Encoding;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class EventInternal {
    protected abstract Map getParams();

    public abstract Integer getCode();

    public abstract Encoding getEncoding();

    public abstract long getEventMillis();

    public abstract String getTransportName();

    public abstract long getUptimeMillis();

    public final String getString(String key) {
        String value = (String) getParams().get(key);
        // A missing key reads as the empty string, never null.
        return value == null ? "" : value;
    }

    public final long getLong(String key) {
        String value = (String) getParams().get(key);
        if (value == null) {
            return 0;
        }
        // A missing key gives 0, but a stored value that is not a valid long throws
        // NumberFormatException.
        return Long.valueOf(value).longValue();
    }

    public final int getInt(String key) {
        String value = (String) getParams().get(key);
        if (value == null) {
            return 0;
        }
        // Parsing can fail on range as well as format: a value stored with putLong as "5000000000"
        // makes getInt throw NumberFormatException.
        return Integer.valueOf(value).intValue();
    }

    public final Map asMap() {
        // Callers get a read-only view, and any attempt to change it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(getParams());
    }

    public static Builder builder() {
        return new AutoValue_EventInternal.Builder().setParams(new HashMap());
    }

    public Builder toBuilder() {
        // The params map is copied into a new HashMap, so put calls on the returned builder cannot
        // alter this event.
        return new AutoValue_EventInternal.Builder().setTransportName(getTransportName()).setCode(getCode()).setEncoding(getEncoding()).setEventMillis(getEventMillis()).setUptimeMillis(getUptimeMillis()).setParams(new HashMap(getParams()));
    }

    public abstract static class Builder {
        protected abstract Map getParams();

        protected abstract Builder setParams(Map map);

        public abstract Builder setCode(Integer num);

        public abstract Builder setEncoding(Encoding encoding);

        public abstract Builder setEventMillis(long j);

        public abstract Builder setTransportName(String str);

        public abstract Builder setUptimeMillis(long j);

        public abstract EventInternal build();

        public final Builder putString(String key, String value) {
            getParams().put(key, value);
            return this;
        }

        public final Builder putInt(String key, int value) {
            // Numbers are stored as String.valueOf text; putInt("n", 42) stores "42", which
            // getInt("n") parses back to 42.
            getParams().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putLong(String key, long value) {
            getParams().put(key, String.valueOf(value));
            return this;
        }
    }
}
