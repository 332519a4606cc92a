/*
 * Response bean carrying a single MAC2 value from the server as a string.
 */
package talrivik.com.rzcard.bean;

public class MAC2Bean extends  RequestBean{

    private String MAC2;

    public String getMAC2() {
        return MAC2;
    }

    public void setMAC2(String MAC2) {
        this.MAC2 = MAC2;
    }
}
