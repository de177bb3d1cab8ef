/*
 * A ResultTask holding ResultMessage.defaultInstance, built from a BuilderToken it ignores.
 */
package app.common;

public final class DefaultResultAdapter extends ResultTask implements MessageMarker {
    DefaultResultAdapter(BuilderToken token) {
        super(ResultMessage.defaultInstance);
    }
}
