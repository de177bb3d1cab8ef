/*
 * Empty package-private abstract subclass of AbstractBase adding no members.
 */
package app.common;

abstract class AbstractDelegate extends AbstractBase {}
