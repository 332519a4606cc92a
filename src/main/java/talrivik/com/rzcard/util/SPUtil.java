/*
 * Keeps the login phone and the card holder's ID number, virtual account id and name in one
 * private SharedPreferences file, fetched from the application context on each call. Getters
 * return "" for unset keys. Setters write with apply(), which updates the in-memory values at once
 * and writes to disk in the background. clearCardInfo keeps the phone and drops the other three
 * keys.
 */
package talrivik.com.rzcard.util;

import android.content.Context;
import android.content.SharedPreferences;

import talrivik.com.buscard.BusCardApplication;

/**
 * The login phone and the card holder's info, kept in SharedPreferences.
 */
public class SPUtil {

    private static final String SP_NAME = "card_info";
    private static final String PHONE_NUM = "phone_num";
    private static final String USER_NAME = "user_name";
    private static final String ID_NUM = "id_num";
    private static final String VACCOUNT_ID = "vaccount_id";

    private static final SPUtil INSTANCE = new SPUtil();

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        // Not cached; getSharedPreferences returns the same instance for the same name within a
        // process, so repeated calls see one shared store.
        return BusCardApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** "" when nobody is logged in. */
    public String getPhoneNum() {
        return sp().getString(PHONE_NUM, "");
    }

    public void setPhoneNum(String phoneNum) {
        sp().edit().putString(PHONE_NUM, phoneNum).apply();
    }

    public void setName(String name) {
        sp().edit().putString(USER_NAME, name).apply();
    }

    public String getIdNum() {
        return sp().getString(ID_NUM, "");
    }

    public String getVAccountId() {
        return sp().getString(VACCOUNT_ID, "");
    }

    public void setCardInfo(String idNum, String vAccountId) {
        // Both keys go through one editor, so they are applied together.
        sp().edit().putString(ID_NUM, idNum).putString(VACCOUNT_ID, vAccountId).apply();
    }

    /** Forgets the holder's ID, virtual account and name (logout, phone change). */
    public void clearCardInfo() {
        sp().edit().remove(ID_NUM).remove(VACCOUNT_ID).remove(USER_NAME).apply();
    }
}
