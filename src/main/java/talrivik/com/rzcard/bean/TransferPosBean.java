package talrivik.com.rzcard.bean;

/**
 * A load site on the map; coordinates as text.
 */
public class TransferPosBean {

    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
