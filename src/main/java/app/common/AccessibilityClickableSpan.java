package app.common;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Clickable span that forwards a click to an accessibility action on its owner.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;

    private final AccessibilityNodeInfoCompat owner;

    private final int actionCode;


    /**
     * Performs the given action on the owner for the span with the given id.
     *
     * @param spanId the id of the clickable span
     * @param owner  the object on which the action is performed
     * @param action the action id to perform
     */
    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat owner,
            int action) {
        this.spanId = spanId;
        this.owner = owner;
        this.actionCode = action;
    }


/*    클릭되면 span id를 담아 owner에 해당 action을 수행한다.*/
    @Override
    public void onClick(View widget) {
        // The span id goes into the Bundle under a fixed key that the owner reads back.
        Bundle arguments = new Bundle();
        arguments.putInt(
                "ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        // The action code passed to the constructor is what runs; the clicked widget itself is
        // ignored.
        owner.performAction(actionCode,
                arguments);
    }


}
