/*
 * Fluent builder over a ChargeRecord: each method changes the wrapped instance through a
 * ChargeRecord static helper and returns this for chaining. Before every change, a builder marked
 * built calls copyOnWrite and clears the flag, so the copy runs once per build and later calls
 * change the instance directly.
 */
package app.common;

public final class EventBuilder extends ResultTask implements MessageLiteOrBuilder {

  /**
   * The marker argument is unused, and the base is seeded with the ChargeRecord default instance.
   */
  EventBuilder(BuilderMarker marker) {
    super(ChargeRecord.DEFAULT_INSTANCE);
  }
  public final EventBuilder clearTimestamp() {
      if (this.isBuilt) {
        copyOnWrite();
        this.isBuilt = false;
      }
      ChargeRecord.clearTimestamp((ChargeRecord)this.instance);
      return this;
  }

  public final EventBuilder clearSize() {
        if (this.isBuilt) {
          copyOnWrite();
          this.isBuilt = false;
        }
        ChargeRecord.clearSize((ChargeRecord)this.instance);
        return this;
  }

    public final EventBuilder clearLabel() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        ChargeRecord.clearLabel((ChargeRecord)this.instance);
        return this;
    }

  /**
   * Same copy-then-change guard as every method here, and the value is passed unchanged to
   * ChargeRecord.
   */
  public final EventBuilder setRatio(double ratio) {
    if (this.isBuilt) {
      copyOnWrite();
      this.isBuilt = false;
    }
    ChargeRecord.setRatio((ChargeRecord)this.instance, ratio);
    return this;
  }

  public final EventBuilder setDuration(long duration) {
    if (this.isBuilt) {
      copyOnWrite();
      this.isBuilt = false;
    }
    ChargeRecord.setDuration((ChargeRecord)this.instance, duration);
    return this;
  }

  public final EventBuilder setCategory(String category) {
    if (this.isBuilt) {
      copyOnWrite();
      this.isBuilt = false;
    }
    ChargeRecord.setCategory((ChargeRecord)this.instance, category);
    return this;
  }

  public final EventBuilder setCount(long count) {
    if (this.isBuilt) {
      copyOnWrite();
      this.isBuilt = false;
    }
    ChargeRecord.setCount((ChargeRecord)this.instance, count);
    return this;
  }

  public final EventBuilder setAction(String action) {
    if (this.isBuilt) {
      copyOnWrite();
      this.isBuilt = false;
    }
    ChargeRecord.setAction((ChargeRecord)this.instance, action);
    return this;
  }
}
