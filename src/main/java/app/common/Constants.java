package app.common;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Version numbers sent with service requests.
 */
abstract class Constants {
    /** The Play services client version this app was built against. */
    static final int VERSION_CODE = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
}
