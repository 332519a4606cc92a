/*
 * Response bean for login and registration, carrying the logged-in user name and the account
 * status string on top of RequestBean's common fields.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：登录,注册返回信息
 */
public class LoginBean  extends RequestBean{
    private String UserNameLogin;
    private String account_status;

    public String getUserNameLogin() {
        return UserNameLogin;
    }

    public void setUserNameLogin(String userNameLogin) {
        UserNameLogin = userNameLogin;
    }

    public String getAccount_status() {
        return account_status;
    }

    public void setAccount_status(String account_status) {
        this.account_status = account_status;
    }


}
