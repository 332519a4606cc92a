/*
 * Shows the activity_record_loss layout with no other setup, data or extras read.
 */
package talrivik.com.rzcard.loss;

import android.app.Activity;
import android.os.Bundle;

import talrivik.com.buscard.R;

public class RecordLossActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_loss);
    }
}
