/*
 * Sets the activity_nfc_all_load layout as the screen content in initViews; initVariables is
 * empty, so no state is prepared.
 */
package talrivik.com.rzcard.nfc.load;

import android.os.Bundle;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseActivity;

/**
 * nfc圈存
 *
 */
public class NfcAllLoadActivity extends CardBaseActivity{

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_all_load);
    }

    @Override
    protected void initVariables() {

    }
}
