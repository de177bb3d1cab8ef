/*
 * Builds a Service from four suppliers. Each get reads the context, config, repository and logger
 * from them afresh and passes them to provideService. create is a static form of the constructor,
 * which only stores the suppliers. provideService calls HttpModule.createService and fails with
 * the given message if that returns null.
 */
package app.common;

import android.content.Context;

public final class ServiceFactory implements Factory<Service> {
  private final ValueSupplier<Context> contextProvider;
  private final ValueSupplier<ClientConfig> configProvider;
  private final ValueSupplier<Repository> repositoryProvider;
  private final ValueSupplier<Logger> loggerProvider;

  public ServiceFactory(ValueSupplier<Context> contextProvider, ValueSupplier<ClientConfig> configProvider,
      ValueSupplier<Repository> repositoryProvider, ValueSupplier<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.repositoryProvider = repositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Service get() {
    return provideService(contextProvider.get(), configProvider.get(), repositoryProvider.get(), loggerProvider.get());
  }

  public static ServiceFactory create(ValueSupplier<Context> contextProvider,
      ValueSupplier<ClientConfig> configProvider, ValueSupplier<Repository> repositoryProvider,
      ValueSupplier<Logger> loggerProvider) {
    return new ServiceFactory(contextProvider, configProvider, repositoryProvider, loggerProvider);
  }

  /**
   * Can also be called directly with ready values, without going through any supplier.
   */
  public static Service provideService(Context context, ClientConfig config, Repository repository, Logger logger) {
    return ProviderChecks.checkNotNull(HttpModule.createService(context, config, repository, logger), "Cannot return null from a non-@Nullable @Provides method");
  }
}
