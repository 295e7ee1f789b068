package com.sf.sdk.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the preset event fields that are left out of every event ("fps", "device_id",
 * "network_type", "device_type", "bundle_id", ...). Empty, so every field is sent.
 */
public class DisabledFields {

    public static final Set<String> names = new HashSet<>();
}
