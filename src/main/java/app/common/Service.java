/*
 * Immutable holder of the four parts a client service needs; fields are package-private and set
 * once in the constructor.
 */
package app.common;

import android.content.Context;

/**
 * A client service built from its context, configuration, repository and logger.
 */
public final class Service {
    final Context context;
    final ClientConfig config;
    final Repository repository;
    final Logger logger;

    Service(Context context, ClientConfig config, Repository repository, Logger logger) {
        this.context = context;
        this.config = config;
        this.repository = repository;
        this.logger = logger;
    }
}
