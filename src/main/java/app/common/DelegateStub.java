/*
 * A ScopeProvider whose constructor takes an Owner and keeps nothing.
 */
package app.common;

final class DelegateStub implements ScopeProvider {

    DelegateStub(
            Owner owner) {
    }

}
