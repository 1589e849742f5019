package com.appyet.view.observablescrollview;

/**
 * Which way the content moved in a finished touch: UP when it scrolled on to later rows.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
