/*
 * An invitation callback that also receives the device-init status.
 */
package common.network;

public interface StatusCallback extends InvitationCallback {
    void onStatus(int status);
}
