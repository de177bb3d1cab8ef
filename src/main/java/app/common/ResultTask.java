/*
 * Builder base that creates its working message from the default instance's NEW_MUTABLE_INSTANCE
 * and lets subclasses replace it with copyOnWrite; build freezes it with makeImmutable.
 */
package app.common;

/**
 * Base of the message builders: holds the message being built and copies it before the first
 * change after build, so a message already handed out stays as it was.
 */
public abstract class ResultTask {
    private final GeneratedMessageBase defaultInstance;
    protected GeneratedMessageBase instance;
    protected boolean isBuilt;

    protected ResultTask(GeneratedMessageBase defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = (GeneratedMessageBase) defaultInstance.dynamicMethod(GeneratedMessageBase.NEW_MUTABLE_INSTANCE, null, null);
    }

    protected void copyOnWrite() {
        // Always takes a fresh mutable copy, whatever isBuilt says.
        this.instance = this.instance.mutableCopy();
    }

    public GeneratedMessageBase getDefaultInstance() {
        return this.defaultInstance;
    }

    /** Freezes and returns the message; the next change works on a copy. */
    public GeneratedMessageBase build() {
        // The flag makes repeated build calls freeze the message only once and return the same
        // object.
        if (!this.isBuilt) {
            this.instance.makeImmutable();
            this.isBuilt = true;
        }
        return this.instance;
    }
}
