/*
 * Concrete telnet config that carries only the shared settings. It adds no fields, so its parcel
 * holds exactly what the parent writes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import android.os.Parcel;
import android.os.Parcelable;

public class TelnetConfigWithForeign extends TelnetConfigWithoutForeign {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Takes primitives, which box into the parent's Integer and Boolean fields, so this path
     * cannot produce a null port, font size or blink flag.
     */
    public TelnetConfigWithForeign(String colorScheme,
                                   int port,
                                   int fontSize,
                                   String charset,
                                   boolean isCursorBlink) {
        super(colorScheme, port, fontSize, charset, isCursorBlink);
    }

    public TelnetConfigWithForeign(){}

    public static final Parcelable.Creator<TelnetConfigWithForeign> CREATOR =
            new Parcelable.Creator<TelnetConfigWithForeign>() {

        public TelnetConfigWithForeign createFromParcel(Parcel in) {
            return new TelnetConfigWithForeign(in);
        }

        public TelnetConfigWithForeign[] newArray(int size) {
            return new TelnetConfigWithForeign[size];
        }
    };

    /**
     * The parent reads all five fields, and nothing follows them.
     */
    public TelnetConfigWithForeign(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
