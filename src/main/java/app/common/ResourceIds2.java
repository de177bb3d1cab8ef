/*
 * Holds one Play services string resource id, read from that library's R class.
 */
package app.common;

/**
 * Resource ids used to find the package the app's resources belong to.
 */
abstract class ResourceIds2 {
    static final int probeId = com.google.android.gms.common.R.string.common_google_play_services_unknown_issue;
}
