/*
 * Pairs one child row's int toggle state with the CheckActivity that shows that row.
 */
package com.brivolin.checkin;

/**
 * The toggle state of one shown child row on CheckActivity: -1 untouched, 1 toggled.
 */
public final class ChildRowState {
    final CheckActivity checkActivity;

    int toggleState;

    public ChildRowState(CheckActivity activity) {
        this.checkActivity = activity;
    }
}
