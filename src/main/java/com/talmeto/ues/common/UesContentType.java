package com.talmeto.ues.common;

/**
 * Content types of the portal requests.
 */
public class UesContentType {
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM_DATA = "multipart/form-data";
}
