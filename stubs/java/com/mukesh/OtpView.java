// Stand-in for the OtpView library (not served): an EditText whose item background is its own,
// and which hands the code to the listener once 4 characters are typed.
package com.mukesh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import otp.OtpCompletionListener;

public class OtpView extends EditText {
    public static final int ITEM_COUNT = 4;
    public OtpCompletionListener listener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemBackground(Drawable background) {
        setBackground(background);
    }

    public void setOtpCompletionListener(OtpCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && text.length() == ITEM_COUNT && lengthAfter > lengthBefore) {
            listener.onOtpCompleted(text.toString());
        }
    }
}
