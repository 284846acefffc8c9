package com.talmeto.ues.common;

/**
 * Marker for the UES data types that carry error information.
 */
public interface UesErrorCode {
}
