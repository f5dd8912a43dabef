// Stand-in for the push service's device state, under the names of a minified build: a is this
// install's push user id, b to d the other ids (none set on this install).
package com.onesignal;

public class OSDeviceState {
    public final String a;
    public final String b;
    public final String c;
    public final String d;

    public OSDeviceState(String userId, String pushToken, String emailId, String smsId) {
        a = userId;
        b = pushToken;
        c = emailId;
        d = smsId;
    }
}
