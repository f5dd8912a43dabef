// Stand-in for the OtpView library's listener (the library is not served).
package otp;

public interface OtpCompletionListener {
    void onOtpCompleted(String otp);
}
