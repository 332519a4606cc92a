/*
 * Plain holder for three strings describing the device: SDK level, phone brand and model, and
 * Android release, each with a getter and setter that store and return values without checks.
 */
package talrivik.com.bean;

public class AndroidVersion {
    //Android SDK 版本号
    private String androidSdk;
    //手机品牌型号
    private String phoneBrand;
    //Android 系统版本号
    private String androidVersion;

    public String getAndroidSdk() {
        return androidSdk;
    }

    public void setAndroidSdk(String androidSdk) {
        this.androidSdk = androidSdk;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
}
