package com.caldano.lockscreentemplate.domain.pin;

/** The PIN and the keypad style it is entered with. */
public class PinConfig {
    private String pin;
    private PinStyleType pinStyleType;

    /** No PIN yet, iOS keypad. */
    public static PinConfig createEmpty() {
        PinConfig config = new PinConfig();
        config.pin = "";
        config.pinStyleType = PinStyleType.IOS_STYLE;
        return config;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public PinStyleType getPinStyleType() {
        return pinStyleType;
    }

    public void setPinStyleType(PinStyleType pinStyleType) {
        this.pinStyleType = pinStyleType;
    }
}
