/*
 * Maps numeric status codes to readable text, each prefixed with a bracketed constant name, and
 * offers two checks for specific codes. The table is filled once in a static initializer when the
 * class loads, and afterwards it is only read, through getMessage. The two predicates compare the
 * code directly and never consult the table, so 12501 is recognised by isSignInCancelled even
 * though it has no message entry.
 */
package com.sf.sdk.errors;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
    /**
     * Keys are status codes and values are the full message strings; nothing in this class changes
     * the map after the static block, so lookups always see the same 42 codes.
     */
    private static final Map<Integer, String> messages = new HashMap<>();

    static {
        // -1 reports a success, so getting a non-null message back does not by itself mean the
        // operation failed.
        messages.put(-1, "[SUCCESS_CACHE] The operation was successful, but was used the device's cache.");
        // Codes 2 and 3 map to identical text, so the message alone cannot tell them apart;
        // compare the code itself when that matters.
        messages.put(2, "[SERVICE_DISABLED] This case handled during connection, not during API requests.");
        messages.put(3, "[SERVICE_DISABLED] This case handled during connection, not during API requests.");
        messages.put(4, "[SIGN_IN_REQUIRED] The client attempted to connect to the service but the user is not signed in.");
        messages.put(5, "[INVALID_ACCOUNT] The client attempted to connect to the service with an invalid account name specified.");
        messages.put(6, "[RESOLUTION_REQUIRED] Completing the operation requires some form of resolution.");
        messages.put(7, "[NETWORK_ERROR] A network error occurred.");
        messages.put(8, "[INTERNAL_ERROR] An internal error occurred.");
        messages.put(10, "[DEVELOPER_ERROR] The application is misconfigured.");
        messages.put(13, "[ERROR] The operation failed with no more detailed information.");
        messages.put(14, "[INTERRUPTED] A blocking call was interrupted while waiting and did not run to completion.");
        messages.put(15, "[TIMEOUT] Timed out while awaiting the result.");
        messages.put(16, "[CANCELED] The result was canceled either due to client disconnect or cancel.");
        messages.put(17, "[API_NOT_CONNECTED] The client attempted to call a method from an API that failed to connect.");
        messages.put(19, "[REMOTE_EXCEPTION] There was a non-DeadObjectExceptionRemoteException while calling a connected service.");
        messages.put(20, "[CONNECTION_SUSPENDED_DURING_CALL] The connection was suspended while the call was in-flight.");
        messages.put(21, "[RECONNECTION_TIMED_OUT_DURING_UPDATE] The connection timed-out while waiting for Google Play services to update.");
        messages.put(22, "[RECONNECTION_TIMED_OUT] The connection timed-out while attempting to re-connect.");
        // The codes are sparse: gaps such as 9, 11, 12, 18 and 26505 have no entry, so getMessage
        // returns null for them.
        messages.put(26504, "[NETWORK_ERROR_NO_DATA] A network error occurred while attempting to retrieve fresh data, and no data was available locally.");
        messages.put(26506, "[NETWORK_ERROR_OPERATION_FAILED] A network error occurred while attempting to perform an operation that requires network access.");
        messages.put(26507, "[LICENSE_CHECK_FAILED] The game is not licensed to the user.");
        messages.put(26508, "[APP_MISCONFIGURED] The developer has misconfigured their application in some way.");
        messages.put(26509, "[GAME_NOT_FOUND] The specified game ID was not recognized by the server.");
        messages.put(26560, "[ACHIEVEMENT_UNLOCK_FAILURE] An incremental achievement cannot be unlocked directly, so the call to unlock achievement failed.");
        messages.put(26561, "[ACHIEVEMENT_UNKNOWN] Could not find the achievement, so the operation to update the achievement failed.");
        messages.put(26562, "[ACHIEVEMENT_NOT_INCREMENTAL] Indicates that the call to increment achievement failed since the achievement is not an incremental achievement.");
        messages.put(26563, "[ACHIEVEMENT_UNLOCKED] Indicates that the incremental achievement was also unlocked when the call was made to increment the achievement.");
        messages.put(26570, "[SNAPSHOT_NOT_FOUND] The specified snapshot does not exist on the server.");
        messages.put(26571, "[SNAPSHOT_CREATION_FAILED] The attempt to create a snapshot failed.");
        messages.put(26572, "[SNAPSHOT_CONTENTS_UNAVAILABLE] An error occurred while attempting to open the contents of the snapshot.");
        messages.put(26573, "[SNAPSHOT_COMMIT_FAILED] The attempt to commit the snapshot change failed.");
        messages.put(26575, "[SNAPSHOT_FOLDER_UNAVAILABLE] The root folder for snapshots could not be found or created.");
        messages.put(26576, "[SNAPSHOT_CONFLICT_MISSING] The conflict that was being resolved doesn't exist.");
        messages.put(26607, "[OPERATION_IN_FLIGHT] Trying to start a join/create operation while another is already in flight.");
        messages.put(26620, "[VIDEO_NOT_ACTIVE] Request could not complete because there is no active screencast capture session.");
        messages.put(26621, "[VIDEO_UNSUPPORTED] Request could not complete because the request or its options are not supported.");
        messages.put(26622, "[VIDEO_PERMISSION_ERROR] Request could not complete due to permission problems.");
        messages.put(26623, "[VIDEO_STORAGE_ERROR] Request could not complete due to a storage I/O error.");
        messages.put(26624, "[VIDEO_UNEXPECTED_CAPTURE_ERROR] Request could not complete because something unrecoverable happened in the capture service.");
        messages.put(26625, "[VIDEO_ALREADY_CAPTURING] Request could not complete because we were already capturing.");
        messages.put(26626, "[VIDEO_OUT_OF_DISK_SPACE] Request could not complete because the device is out of disk space.");
        messages.put(26703, "[CONSENT_REQUIRED] The player needs to provide consent to allow the request.");
    }

    /**
     * HashMap.get returns null for any code not in the table (for example 0, 1 or 12501), so
     * callers must handle null before showing the text. The int is boxed to an Integer key, so
     * negative codes such as -1 are looked up like any other.
     */
    public static String getMessage(int statusCode) {
        return messages.get(statusCode);
    }

    // 12501: the user cancelled the sign-in flow
    public static boolean isSignInCancelled(int statusCode) {
        return statusCode == 12501;
    }

    /**
     * Only code 10 counts; 26508, whose text also describes a misconfigured application, returns
     * false here.
     */
    public static boolean isDeveloperError(int statusCode) {
        return statusCode == 10;
    }
}
