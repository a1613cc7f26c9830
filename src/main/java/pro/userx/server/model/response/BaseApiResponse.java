/*
 * An immutable pair of a status and untyped data; callers check the data's runtime type, as
 * DownloadConfigsService does with instanceof JSONObject.
 */
package pro.userx.server.model.response;

/**
 * A server reply: its status and its data (UploadMetaApiResponse for a session upload).
 */
public class BaseApiResponse {
    private final Status status;
    private final Object data;

    public BaseApiResponse(Status status, Object data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
