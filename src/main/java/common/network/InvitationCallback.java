/*
 * Receives invitation results, including the remaining ads-free span.
 */
package common.network;

public interface InvitationCallback {
    void onInvitationResult(boolean isUnlocked, String invitationCode, int invitationCount, long expiration);
}
