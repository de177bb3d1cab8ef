/*
 * Lets callers start an activity for a result without depending on an Activity or Fragment type.
 */
package app.common;

import android.content.Intent;

/**
 * Something that can start an activity for a result.
 */
interface ActivityHost {
    void startActivityForResult(Intent intent, int requestCode);
}
