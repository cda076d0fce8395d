/*
 * Declares one boolean query that implementers answer about auto-fetching.
 */
package com.jgoodies.binding.extras;

public interface AutoFetching {
    boolean isAutoFetching();
}
