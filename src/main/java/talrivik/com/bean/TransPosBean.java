/*
 * Plain data holder for one top-up outlet, with code, name, phone number and address. Each is a
 * string with a get/set pair and no checks. The field names keep the snake_case form of the
 * shed_info entries.
 */
package talrivik.com.bean;

/**
 * 充值/圈存网点，shed_info 数组中的一项
 */
public class TransPosBean {
    private String shed_code;
    private String shed_name;
    private String tel_number;
    private String address;

    public String getShed_code() {
        return shed_code;
    }

    public void setShed_code(String shed_code) {
        this.shed_code = shed_code;
    }

    public String getShed_name() {
        return shed_name;
    }

    public void setShed_name(String shed_name) {
        this.shed_name = shed_name;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
