/*
 * Immutable value form of EventInternal, with equals and hashCode computed field by field. The
 * nested Builder collects values in mutable fields and rejects null for the required references
 * when they are set. build then checks that every required value was supplied before calling the
 * private constructor. As a result, an instance never holds a null transport name, encoding or
 * params, or an unset time, and only code may be null.
 */
package app.common;

import com.google.android.datatransport.Encoding;

import java.util.Map;

/**
 * Value implementation of EventInternal, made by its Builder; the transport name, encoding and
 * both times are required, the code is optional.
 */
final class AutoValue_EventInternal extends EventInternal {
    private final String transportName;
    /**
     * The only nullable field; equals and hashCode handle null here explicitly.
     */
    private final Integer code;
    private final Encoding encoding;
    private final long eventMillis;
    private final long uptimeMillis;
    /**
     * Compared with Map.equals, so two events whose param maps hold equal entries are equal.
     */
    private final Map params;

    private AutoValue_EventInternal(String transportName, Integer code, Encoding encoding, long eventMillis, long uptimeMillis, Map params) {
        this.transportName = transportName;
        this.code = code;
        this.encoding = encoding;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.params = params;
    }

    @Override
    public String getTransportName() {
        return this.transportName;
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public Encoding getEncoding() {
        return this.encoding;
    }

    @Override
    public long getEventMillis() {
        return this.eventMillis;
    }

    @Override
    public long getUptimeMillis() {
        return this.uptimeMillis;
    }

    @Override
    protected Map getParams() {
        return this.params;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AutoValue_EventInternal)) {
            return false;
        }
        AutoValue_EventInternal other = (AutoValue_EventInternal) o;
        // Times are compared with ==, code with a null-aware check, and the other fields with
        // equals. Because the class is final and checked with instanceof, other EventInternal
        // implementations never match.
        return this.transportName.equals(other.transportName)
                && (this.code == null ? other.code == null : this.code.equals(other.code))
                && this.encoding.equals(other.encoding)
                && this.eventMillis == other.eventMillis
                && this.uptimeMillis == other.uptimeMillis
                && this.params.equals(other.params);
    }

    @Override
    public int hashCode() {
        // Each field's hash is folded in by multiplying the running value by 1000003 and XOR-ing,
        // in the same field order that equals uses. A null code contributes 0.
        int h = this.transportName.hashCode();
        h = h * 1000003 ^ (this.code == null ? 0 : this.code.hashCode());
        h = h * 1000003 ^ this.encoding.hashCode();
        h = h * 1000003 ^ Long.hashCode(this.eventMillis);
        h = h * 1000003 ^ Long.hashCode(this.uptimeMillis);
        return h * 1000003 ^ this.params.hashCode();
    }

    /** Collects the values of an AutoValue_EventInternal. */
    static final class Builder extends EventInternal.Builder {
        private String transportName;
        private Integer code;
        private Encoding encoding;
        /**
         * Boxed so that build can tell an unset time (null) from a time of 0.
         */
        private Long eventMillis;
        private Long uptimeMillis;
        private Map params;

        @Override
        protected Map getParams() {
            // Throws until setParams has run, so params can be read back only after it is set.
            if (this.params == null) {
                throw new IllegalStateException("Property \"params\" has not been set");
            }
            return this.params;
        }

        @Override
        protected EventInternal.Builder setParams(Map params) {
            if (params == null) {
                throw new NullPointerException("Null params");
            }
            this.params = params;
            return this;
        }

        @Override
        public EventInternal.Builder setCode(Integer code) {
            // No null check here, because code is optional.
            this.code = code;
            return this;
        }

        @Override
        public EventInternal.Builder setEncoding(Encoding encoding) {
            if (encoding == null) {
                throw new NullPointerException("Null encoding");
            }
            this.encoding = encoding;
            return this;
        }

        @Override
        public EventInternal.Builder setEventMillis(long eventMillis) {
            this.eventMillis = eventMillis;
            return this;
        }

        @Override
        public EventInternal.Builder setTransportName(String transportName) {
            if (transportName == null) {
                throw new NullPointerException("Null transportName");
            }
            this.transportName = transportName;
            return this;
        }

        @Override
        public EventInternal.Builder setUptimeMillis(long uptimeMillis) {
            this.uptimeMillis = uptimeMillis;
            return this;
        }

        /** Throws IllegalStateException naming every required value that is missing. */
        @Override
        public EventInternal build() {
            // Collects every missing name before throwing, so one message lists them all; for
            // example, "Missing required properties: encoding params" when only those two are
            // unset.
            String missing = "";
            if (this.transportName == null) {
                missing += " transportName";
            }
            if (this.encoding == null) {
                missing += " encoding";
            }
            if (this.eventMillis == null) {
                missing += " eventMillis";
            }
            if (this.uptimeMillis == null) {
                missing += " uptimeMillis";
            }
            if (this.params == null) {
                missing += " params";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the two times cannot fail here, because the checks above proved both are
            // non-null.
            return new AutoValue_EventInternal(this.transportName, this.code, this.encoding, this.eventMillis, this.uptimeMillis, this.params);
        }
    }
}
