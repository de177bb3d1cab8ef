package app.common;

/**
 * A request that a client submits to its remote service.
 */
interface TaskSource {
}
