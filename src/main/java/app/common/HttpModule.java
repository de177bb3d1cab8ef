/*
 * Builds a Service from the context, config, repository and logger it is given.
 */
package app.common;

import android.content.Context;

/**
 * Provides the Service.
 */
abstract class HttpModule {
    static Service createService(Context context, ClientConfig config, Repository repository, Logger logger) {
        return new Service(context, config, repository, logger);
    }
}
