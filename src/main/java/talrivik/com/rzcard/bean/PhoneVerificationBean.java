/*
 * Response bean for verification-code login, holding the returned verification code string.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：验证码登录
 */
public class PhoneVerificationBean extends RequestBean {

    private String VerificationCode;

    public String getVerificationCode() {
        return VerificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        VerificationCode = verificationCode;
    }
}
