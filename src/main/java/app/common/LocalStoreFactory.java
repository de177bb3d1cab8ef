/*
 * Provider-style factory: each get call reads a Context, a String and an int from its three
 * suppliers and builds a new LocalStore from them.
 */
package app.common;

import android.content.Context;

public final class LocalStoreFactory implements Factory {
  private final ValueSupplier contextProvider;

  private final ValueSupplier nameProvider;

  private final ValueSupplier indexProvider;

  public LocalStoreFactory(ValueSupplier contextProvider, ValueSupplier nameProvider,
      ValueSupplier indexProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.indexProvider = indexProvider;
  }

  @Override
  public LocalStore get() {
    // The supplied values are cast; a value of another type throws ClassCastException, and a null
    // index throws NullPointerException when it is unboxed to int.
    return newLocalStore((Context) contextProvider.get(), (String) nameProvider.get(), (Integer) indexProvider.get());
  }

  public static LocalStoreFactory create(ValueSupplier contextProvider, ValueSupplier nameProvider,
      ValueSupplier indexProvider) {
    return new LocalStoreFactory(contextProvider, nameProvider, indexProvider);
  }

  public static LocalStore newLocalStore(Context context, String name, int index) {
    return new LocalStore(context, name, index);
  }
}
