/*
 * Abstract base implementing the androidx SavedStateProvider interface, leaving saveState to
 * subclasses.
 */
package app.common;

public abstract class SavedStateProviderBase implements androidx.savedstate.SavedStateRegistry.SavedStateProvider {
}
