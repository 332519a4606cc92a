/*
 * Shows the user agreement page by inflating a fixed layout and setting the header title, with no
 * requests or click handling.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseFragment;

public class CardProctolFragment extends CardBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_card_proctol, container, false);
		initHeadLay("用户协议");
		return mView;
	}

}
