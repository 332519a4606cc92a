/*
 * Adds a default password value and a phone number to the base response fields, with plain getters
 * and setters and no checks.
 */
package talrivik.com.rzcard.bean;

/**
 * 获取验证码接口...验证码作验证用的
 */
public class ResetPswCodeBean extends RequestBean{

    private String PwdDefault;
    private String TelNumber;

    public String getPwdDefault() {
        return PwdDefault;
    }

    public void setPwdDefault(String pwdDefault) {
        PwdDefault = pwdDefault;
    }

    public String getTelNumber() {
        return TelNumber;
    }

    public void setTelNumber(String telNumber) {
        TelNumber = telNumber;
    }
}
