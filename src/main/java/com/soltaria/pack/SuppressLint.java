package com.soltaria.pack;

/**
 * Has no members or retention policy, so default CLASS retention applies.
 */
public @interface SuppressLint {
}
