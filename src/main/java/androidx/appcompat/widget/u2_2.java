package androidx.appcompat.widget;

/**
 * Helper for view properties that the platform sets directly (transition visibility); it holds no
 * state, one instance is shared through OverlayHolder.
 */
public class u2_2 {
}
