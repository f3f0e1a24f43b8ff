package com.caldano.lockscreentemplate.domain.pin;

/** Keypad styles the PIN is entered with. */
public enum PinStyleType {
    IOS_STYLE
}
