/*
 * Ordered states of the update process, from checking the download through to exiting.
 */
package app.eld.device;

enum UpdateState {
    CHECK_DOWNLOAD,
    INIT_UPDATE,
    WAIT_UPDATE_START,
    SEND_FILE_BYTES,
    WAIT_NEXT_PKT,
    FINALIZE_UPDATE,
    EXIT_UPDATE
}
