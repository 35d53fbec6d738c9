package seltedor.seatech.customproject.shortcutbadger;

/**
 * Occurs when badge number can not be set
 */
public class ShortcutBadgeException extends Exception {

    /**
     * Carries only a message; there is no constructor that wraps a cause.
     */
    public ShortcutBadgeException(String message) {
        super(message);
    }

}
