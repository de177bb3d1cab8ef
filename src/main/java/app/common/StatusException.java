/*
 * An ApiException built straight from a Play services Status, adding nothing else.
 */
package app.common;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class StatusException extends ApiException { public StatusException(Status status) { super(status); } }
