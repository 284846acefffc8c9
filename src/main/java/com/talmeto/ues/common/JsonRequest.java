package com.talmeto.ues.common;

/**
 * Request envelope sent to the portal service as JSON (see UesGsonParser.toJson()).
 */
public class JsonRequest extends UesGsonParser {
    public String package_name;
    public String action;
    public String content_type;
    public String data;

    public JsonRequest(String packageName) {
        this.package_name = packageName;
    }

    public void setData(String contentType, String data) {
        this.content_type = contentType;
        this.data = data;
    }
}
