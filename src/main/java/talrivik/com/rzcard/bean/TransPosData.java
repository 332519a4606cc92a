/*
 * Adds one raw shed_info string to the base response fields, unparsed.
 */
package talrivik.com.rzcard.bean;

/**
 * 交易流水中的shed_info字段
 */
public class TransPosData extends RequestBean{

    private String shed_info;

    public String getShed_info() {
        return shed_info;
    }

    public void setShed_info(String shed_info) {
        this.shed_info = shed_info;
    }
}
