/*
 * Package-private abstract subclass of BaseAdapterBase that declares nothing of its own.
 */
package app.common;

abstract class AbstractAdapterBase extends BaseAdapterBase {}
