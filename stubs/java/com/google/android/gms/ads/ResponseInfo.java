// Stand-in for Google Mobile Ads' ResponseInfo: the id of an ad response.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String responseId;

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }

    @Override
    public String toString() {
        return "{ Response ID: " + responseId + " }";
    }
}
