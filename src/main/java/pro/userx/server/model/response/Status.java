/*
 * Two constants; DownloadConfigsService treats any status other than OK as a failed download.
 */
package pro.userx.server.model.response;

/**
 * A reply's status, sent by name; a reply without a known one counts as ERROR.
 */
public enum Status {
    OK,
    ERROR
}
