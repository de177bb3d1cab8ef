/*
 * Exposes the app's version code as the client version used by the service clients.
 */
package app.common;

/**
 * Version constants of the service clients.
 */
abstract class AppConstants {
    static final int clientVersion = Constants.VERSION_CODE;
}
