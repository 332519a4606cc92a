/*
 * Notice bean holding the notice text and an image field, both strings. The one-argument
 * constructor fills only the text, and the no-argument one leaves both fields null. toString
 * prints both fields quoted.
 */
package talrivik.com.rzcard.bean;

/**
 * 公告
 */
public class NoticeBean extends RequestBean {
    private String Public_info;
    private String info_imgbuf;


    public NoticeBean(String public_info) {
        Public_info = public_info;
    }

    public NoticeBean() {
    }


    public String getInfo_imgbuf() {
        return info_imgbuf;
    }

    public void setInfo_imgbuf(String info_imgbuf) {
        this.info_imgbuf = info_imgbuf;
    }

    public String getPublic_info() {
        return Public_info;
    }

    public void setPublic_info(String public_info) {
        Public_info = public_info;
    }

    @Override
    public String toString() {
        return "NoticeBean{" +
                "info_imgbuf='" + info_imgbuf + '\'' +
                ", Public_info='" + Public_info + '\'' +
                '}';
    }
}
