// Stand-in for the Getui push client's GTTransmitMessage: a pass-through message as handed to the
// app's GTIntentService, only its payload. Not the vendor's code.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
