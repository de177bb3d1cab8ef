package app.common;

/**
 * The client that ResultAction submits its request through.
 */
class ClientHost extends ComponentBase {
}
