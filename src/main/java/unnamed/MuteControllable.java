/*
 * Implemented by fragments that get a mute entry, which reads isMuted and getIconRes to draw
 * itself and calls toggleMute on click.
 */
package unnamed;

public interface MuteControllable {
    boolean isMuted();
    void toggleMute();
    int getIconRes();
}
