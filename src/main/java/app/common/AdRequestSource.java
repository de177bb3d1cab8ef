package app.common;

/**
 * Where an ad ping comes from.
 */
interface AdRequestSource {
}
