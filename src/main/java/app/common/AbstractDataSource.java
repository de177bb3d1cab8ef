/*
 * Package-private abstract subclass of BaseDataSource that declares no members of its own.
 */
package app.common;

abstract class AbstractDataSource extends BaseDataSource {
}
