package com.google.android.material.behavior;

/**
 * Reads the swipe direction a SwipeDismissBehavior keeps without a getter.
 */
public final class SwipeDirections {
    private SwipeDirections() {
    }

    public static int of(SwipeDismissBehavior<?> behavior) {
        return behavior.swipeDirection;
    }
}
