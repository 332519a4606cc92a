/*
 * Plain data holder for one home-page news entry, with a get/set pair per field and no logic.
 * NewAdapter shows its image, title, time and name and puts linkUrl into a text view of the row.
 */
package talrivik.com.bean;

/**
 * 首页新闻列表的一条。type: 1 最新活动, 2 热点动态
 */
public class NewBean {
    private String title;
    private String time;
    private String imageUrl;
    private String linkUrl;
    /**
     * Stays 0 when never set, which matches neither of the two listed kinds.
     */
    private int type;
    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
