/*
 * Base response type shared by the other beans: a message, a nullable integer result and an int
 * tag that the caller sets to tell which request a response answers.
 */
package talrivik.com.rzcard.bean;

import java.io.Serializable;

public class RequestBean implements Serializable {
    private static final long serialVersionUID = -2512593551985759868L;

    private String Msg;
    private Integer Iresult;

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public Integer getIresult() {
        return Iresult;
    }

    public void setIresult(Integer iresult) {
        Iresult = iresult;
    }

    /**
     * Defaults to 0 until set; CardListLossActivity matches it against 9011.
     */
    private int requestTag;

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return "RequestBean{" +
                "Msg='" + Msg + '\'' +
                ", Iresult=" + Iresult +
                ", requestTag=" + requestTag +
                '}';
    }
}
