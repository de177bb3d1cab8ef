/*
 * Server side of a binder interface: dispatchTransaction unmarshals each incoming call by its
 * method id and passes the arguments to abstract methods that a subclass implements. For each
 * handled id, the arguments are read in a fixed order and enforceNoDataAvail is called before the
 * handler runs. Calls with no result break out to a shared writeNoException. Calls with a result
 * write writeNoException and the value themselves and return true. Unknown ids return false.
 */
package app.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.d;
import com.google.android.gms.measurement.internal.ga;
import com.google.android.gms.measurement.internal.v;
import com.google.android.gms.measurement.internal.x9;

import java.util.List;

public abstract class MeasurementServiceStub extends RemoteStub implements MeasurementService {
    /**
     * The interface descriptor passed to RemoteStub names the contract, and the client must use
     * the same string.
     */
    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    protected final boolean dispatchTransaction(int methodId, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (methodId) {
            case 1: {
                // readTypedObject reads through the given CREATOR, and the two objects must be
                // read in the order the client wrote them, v then ga.
                v event = (v) ParcelUtil.readTypedObject(data, v.CREATOR);
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                // Called after the last read and before the handler, as in every case.
                ParcelUtil.enforceNoDataAvail(data);
                logEvent(event, metadata);
                break;
            }
            case 2: {
                x9 attribute = (x9) ParcelUtil.readTypedObject(data, x9.CREATOR);
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                setUserAttribute(attribute, metadata);
                break;
            }
            case 4: {
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                onAppLaunch(metadata);
                break;
            }
            case 5: {
                v event = (v) ParcelUtil.readTypedObject(data, v.CREATOR);
                // Two strings follow the typed object in this order, and swapping the reads would
                // mix up packageName and origin.
                String packageName = data.readString();
                String origin = data.readString();
                ParcelUtil.enforceNoDataAvail(data);
                logEventForPackage(event, packageName, origin);
                break;
            }
            case 6: {
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                resetData(metadata);
                break;
            }
            case 7: {
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                boolean includeAll = ParcelUtil.readBoolean(data);
                ParcelUtil.enforceNoDataAvail(data);
                List<x9> attributes = getUserAttributes(metadata, includeAll);
                // Result-returning ids write the no-exception header first, then the list, and
                // return directly, so the shared writeNoException at the end is not written a
                // second time.
                reply.writeNoException();
                reply.writeTypedList(attributes);
                return true;
            }
            case 9: {
                v event = (v) ParcelUtil.readTypedObject(data, v.CREATOR);
                String packageName = data.readString();
                ParcelUtil.enforceNoDataAvail(data);
                // The returned bytes go back length-prefixed through writeByteArray.
                byte[] bytes = logEventAndBundle(event, packageName);
                reply.writeNoException();
                reply.writeByteArray(bytes);
                return true;
            }
            case 10: {
                // This id takes only primitive and string arguments, a long then three strings,
                // with no typed object.
                long timestamp = data.readLong();
                String screenName = data.readString();
                String screenClass = data.readString();
                String packageName = data.readString();
                ParcelUtil.enforceNoDataAvail(data);
                setCurrentScreen(timestamp, screenName, screenClass, packageName);
                break;
            }
            case 11: {
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                String updatedAppId = getAppInstanceId(metadata);
                reply.writeNoException();
                // The single string result follows the no-exception header.
                reply.writeString(updatedAppId);
                return true;
            }
            case 12: {
                d property = (d) ParcelUtil.readTypedObject(data, d.CREATOR);
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                setConditionalProperty(property, metadata);
                break;
            }
            case 13: {
                d property = (d) ParcelUtil.readTypedObject(data, d.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                setConditionalPropertyForPackage(property);
                break;
            }
            // Unlike id 7, the ga object comes last here, after the two strings and the boolean.
            case 14: {
                String origin = data.readString();
                String prefix = data.readString();
                boolean includeAll = ParcelUtil.readBoolean(data);
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                List<x9> attributes = queryUserAttributes(origin, prefix, includeAll, metadata);
                reply.writeNoException();
                reply.writeTypedList(attributes);
                return true;
            }
            // Package-scoped form of id 14, taking a package name in place of the ga object.
            case 15: {
                String packageName = data.readString();
                String origin = data.readString();
                String prefix = data.readString();
                boolean includeAll = ParcelUtil.readBoolean(data);
                ParcelUtil.enforceNoDataAvail(data);
                List<x9> attributes = queryUserAttributesForPackage(packageName, origin, prefix, includeAll);
                reply.writeNoException();
                reply.writeTypedList(attributes);
                return true;
            }
            case 16: {
                String origin = data.readString();
                String prefix = data.readString();
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                // Same reply layout as the attribute queries, but the list holds d objects.
                List<d> events = queryConditionalProperties(origin, prefix, metadata);
                reply.writeNoException();
                reply.writeTypedList(events);
                return true;
            }
            case 17: {
                String packageName = data.readString();
                String origin = data.readString();
                String prefix = data.readString();
                ParcelUtil.enforceNoDataAvail(data);
                List<d> events = queryConditionalPropertiesForPackage(packageName, origin, prefix);
                reply.writeNoException();
                reply.writeTypedList(events);
                return true;
            }
            case 18: {
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                updateConsent(metadata);
                break;
            }
            case 19: {
                // The Bundle is read with the platform Bundle.CREATOR, and the ga object follows
                // it.
                Bundle bundle = (Bundle) ParcelUtil.readTypedObject(data, Bundle.CREATOR);
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                setDefaultParameters(bundle, metadata);
                break;
            }
            case 20: {
                ga metadata = (ga) ParcelUtil.readTypedObject(data, ga.CREATOR);
                ParcelUtil.enforceNoDataAvail(data);
                onSessionStart(metadata);
                break;
            }
            default:
                return false;
        }
        // Shared tail for each void call that breaks out of the switch.
        reply.writeNoException();
        return true;
    }
}
