/*
 * Reports a card info lookup: name and ID number, or failure.
 */
package talrivik.com.rzcard.register;

public interface OneCardInfoCallback {
	 public void getInfoSuccess(String name, String idnumber);
	 public void getInfoFail();
}
