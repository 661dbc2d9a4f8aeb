package com.brivolin.checkin;

/**
 * Pairs a fixed CheckActivity with a counter that starts at 0.
 */
public final class CheckActivityRef {
    final CheckActivity checkActivity;

    int pendingCount;

    public CheckActivityRef(CheckActivity activity) {
        this.checkActivity = activity;
    }
}
