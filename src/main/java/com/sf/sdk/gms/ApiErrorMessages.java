/*
 * Maps numeric status codes from Google Play services and Play Games calls to readable text. The
 * table is filled once in a static initializer. getErrorMessage reads that table, while the two
 * boolean checks compare a code against a single fixed value. No other state is kept, and every
 * member is static, so callers never create an instance.
 */
package com.sf.sdk.gms;

import java.util.HashMap;
import java.util.Map;

public class ApiErrorMessages {
    /**
     * Written only by the static block below, so later reads see a fixed table whose values start
     * with a bracketed constant name followed by a one-sentence explanation.
     */
    private static final Map<Integer, String> ERROR_MESSAGES = new HashMap<>();
    static {
        // -1 marks a success served from the device cache rather than a failure, so not every key
        // here is an error; codes 2 and 3 map to identical text.
        ERROR_MESSAGES.put(-1, "[SUCCESS_CACHE] The operation was successful, but was used the device's cache.");
        ERROR_MESSAGES.put(2, "[SERVICE_DISABLED] This case handled during connection, not during API requests.");
        ERROR_MESSAGES.put(3, "[SERVICE_DISABLED] This case handled during connection, not during API requests.");
        ERROR_MESSAGES.put(4, "[SIGN_IN_REQUIRED] The client attempted to connect to the service but the user is not signed in.");
        ERROR_MESSAGES.put(5, "[INVALID_ACCOUNT] The client attempted to connect to the service with an invalid account name specified.");
        ERROR_MESSAGES.put(6, "[RESOLUTION_REQUIRED] Completing the operation requires some form of resolution.");
        ERROR_MESSAGES.put(7, "[NETWORK_ERROR] A network error occurred.");
        ERROR_MESSAGES.put(8, "[INTERNAL_ERROR] An internal error occurred.");
        ERROR_MESSAGES.put(10, "[DEVELOPER_ERROR] The application is misconfigured.");
        ERROR_MESSAGES.put(13, "[ERROR] The operation failed with no more detailed information.");
        ERROR_MESSAGES.put(14, "[INTERRUPTED] A blocking call was interrupted while waiting and did not run to completion.");
        ERROR_MESSAGES.put(15, "[TIMEOUT] Timed out while awaiting the result.");
        ERROR_MESSAGES.put(16, "[CANCELED] The result was canceled either due to client disconnect or cancel.");
        ERROR_MESSAGES.put(17, "[API_NOT_CONNECTED] The client attempted to call a method from an API that failed to connect.");
        ERROR_MESSAGES.put(19, "[REMOTE_EXCEPTION] There was a non-DeadObjectExceptionRemoteException while calling a connected service.");
        ERROR_MESSAGES.put(20, "[CONNECTION_SUSPENDED_DURING_CALL] The connection was suspended while the call was in-flight.");
        ERROR_MESSAGES.put(21, "[RECONNECTION_TIMED_OUT_DURING_UPDATE] The connection timed-out while waiting for Google Play services to update.");
        ERROR_MESSAGES.put(22, "[RECONNECTION_TIMED_OUT] The connection timed-out while attempting to re-connect.");
        // Codes from 26504 upward cover game-specific outcomes: network and data retrieval,
        // licensing, app configuration, achievements, snapshots, join/create operations,
        // screencast video capture and player consent.
        ERROR_MESSAGES.put(26504, "[NETWORK_ERROR_NO_DATA] A network error occurred while attempting to retrieve fresh data, and no data was available locally.");
        ERROR_MESSAGES.put(26506, "[NETWORK_ERROR_OPERATION_FAILED] A network error occurred while attempting to perform an operation that requires network access.");
        ERROR_MESSAGES.put(26507, "[LICENSE_CHECK_FAILED] The game is not licensed to the user.");
        ERROR_MESSAGES.put(26508, "[APP_MISCONFIGURED] The developer has misconfigured their application in some way.");
        ERROR_MESSAGES.put(26509, "[GAME_NOT_FOUND] The specified game ID was not recognized by the server.");
        ERROR_MESSAGES.put(26560, "[ACHIEVEMENT_UNLOCK_FAILURE] An incremental achievement cannot be unlocked directly, so the call to unlock achievement failed.");
        ERROR_MESSAGES.put(26561, "[ACHIEVEMENT_UNKNOWN] Could not find the achievement, so the operation to update the achievement failed.");
        ERROR_MESSAGES.put(26562, "[ACHIEVEMENT_NOT_INCREMENTAL] Indicates that the call to increment achievement failed since the achievement is not an incremental achievement.");
        // Although stored alongside failures, 26563 reports that an increment call also unlocked
        // the achievement.
        ERROR_MESSAGES.put(26563, "[ACHIEVEMENT_UNLOCKED] Indicates that the incremental achievement was also unlocked when the call was made to increment the achievement.");
        ERROR_MESSAGES.put(26570, "[SNAPSHOT_NOT_FOUND] The specified snapshot does not exist on the server.");
        ERROR_MESSAGES.put(26571, "[SNAPSHOT_CREATION_FAILED] The attempt to create a snapshot failed.");
        ERROR_MESSAGES.put(26572, "[SNAPSHOT_CONTENTS_UNAVAILABLE] An error occurred while attempting to open the contents of the snapshot.");
        ERROR_MESSAGES.put(26573, "[SNAPSHOT_COMMIT_FAILED] The attempt to commit the snapshot change failed.");
        ERROR_MESSAGES.put(26575, "[SNAPSHOT_FOLDER_UNAVAILABLE] The root folder for snapshots could not be found or created.");
        ERROR_MESSAGES.put(26576, "[SNAPSHOT_CONFLICT_MISSING] The conflict that was being resolved doesn't exist.");
        ERROR_MESSAGES.put(26607, "[OPERATION_IN_FLIGHT] Trying to start a join/create operation while another is already in flight.");
        ERROR_MESSAGES.put(26620, "[VIDEO_NOT_ACTIVE] Request could not complete because there is no active screencast capture session.");
        ERROR_MESSAGES.put(26621, "[VIDEO_UNSUPPORTED] Request could not complete because the request or its options are not supported.");
        ERROR_MESSAGES.put(26622, "[VIDEO_PERMISSION_ERROR] Request could not complete due to permission problems.");
        ERROR_MESSAGES.put(26623, "[VIDEO_STORAGE_ERROR] Request could not complete due to a storage I/O error.");
        ERROR_MESSAGES.put(26624, "[VIDEO_UNEXPECTED_CAPTURE_ERROR] Request could not complete because something unrecoverable happened in the capture service.");
        ERROR_MESSAGES.put(26625, "[VIDEO_ALREADY_CAPTURING] Request could not complete because we were already capturing.");
        ERROR_MESSAGES.put(26626, "[VIDEO_OUT_OF_DISK_SPACE] Request could not complete because the device is out of disk space.");
        ERROR_MESSAGES.put(26703, "[CONSENT_REQUIRED] The player needs to provide consent to allow the request.");
    }

    /**
     * Returns null for any code without an entry, such as 0, 1, 9 or 12501, so callers must handle
     * a missing message; for example, 7 yields the NETWORK_ERROR text and -1 yields the
     * cache-success text.
     */
    public static String getErrorMessage(int errorCode) {
        return ERROR_MESSAGES.get(errorCode);
    }


    // 12501: sign-in was cancelled by the user
    public static boolean isSignInCancelled(int statusCode){
        // Exact comparison only; 12501 has no entry in the message table, so getErrorMessage
        // returns null for the same code.
        return statusCode == 12501;
    }
    /**
     * Matches the code the table labels DEVELOPER_ERROR, meaning the application is misconfigured.
     */
    public static boolean isDeveloperError(int statusCode){
        return statusCode == 10;
    }
}
