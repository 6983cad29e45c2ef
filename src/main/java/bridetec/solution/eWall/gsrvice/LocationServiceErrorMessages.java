/*
 * Maps a Google Play services ConnectionResult error code to a localized message for the user,
 * read from string resources. A single static method does all the work, and the private
 * constructor keeps the class from being instantiated.
 */
package bridetec.solution.eWall.gsrvice;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;

import bridetec.solution.EmotioneWall.R;

public class LocationServiceErrorMessages {

    /**
     * Prevent creation of a LocationServiceErrorMessages instance.
     */
    private LocationServiceErrorMessages() {
    }


    /**
     * Each listed code returns its own string. Any other code, SUCCESS included, falls through to
     * the generic unknown-error message. A non-null context is required for the resource lookup.
     */
    public static String getErrorString(Context context, int errorCode) {

        Resources mResources = context.getResources();

        // Example: NETWORK_ERROR returns the text of connection_error_network, while an unlisted
        // value returns connection_error_unknown.
        switch (errorCode) {

            case ConnectionResult.SERVICE_MISSING:
                return mResources.getString(R.string.connection_error_missing);

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return mResources.getString(R.string.connection_error_outdated);

            case ConnectionResult.SERVICE_DISABLED:
                return mResources.getString(R.string.connection_error_disabled);

            case ConnectionResult.SIGN_IN_REQUIRED:
                return mResources.getString(R.string.connection_error_sign_in_required);

            case ConnectionResult.INVALID_ACCOUNT:
                return mResources.getString(R.string.connection_error_invalid_account);

            case ConnectionResult.RESOLUTION_REQUIRED:
                return mResources.getString(R.string.connection_error_needs_resolution);

            case ConnectionResult.NETWORK_ERROR:
                return mResources.getString(R.string.connection_error_network);

            case ConnectionResult.INTERNAL_ERROR:
                return mResources.getString(R.string.connection_error_internal);

            case ConnectionResult.SERVICE_INVALID:
                return mResources.getString(R.string.connection_error_invalid);

            case ConnectionResult.DEVELOPER_ERROR:
                return mResources.getString(R.string.connection_error_misconfigured);

            case ConnectionResult.LICENSE_CHECK_FAILED:
                return mResources.getString(R.string.connection_error_license_check_failed);

            default:
                return mResources.getString(R.string.connection_error_unknown);
        }
    }
}
