/*
 * Declares an empty package-private abstract base class without members.
 */
package app.common;

abstract class BaseHelper
{

}
