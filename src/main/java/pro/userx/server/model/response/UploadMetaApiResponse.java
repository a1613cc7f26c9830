/*
 * Body of an upload reply that holds one flag: whether the server still accepts video.
 * UploadDataWorker reads it after a metadata upload and returns 2 when the flag is false.
 */
package pro.userx.server.model.response;

import androidx.annotation.Keep;

@Keep
public class UploadMetaApiResponse {
    @Keep
    private boolean canUploadVideo;

    @Keep
    public UploadMetaApiResponse() {
    }

    @Keep
    public UploadMetaApiResponse(boolean canUploadVideo) {
        this.canUploadVideo = canUploadVideo;
    }

    @Keep
    public boolean isCanUploadVideo() {
        return canUploadVideo;
    }

    @Keep
    public void setCanUploadVideo(boolean canUploadVideo) {
        this.canUploadVideo = canUploadVideo;
    }
}
