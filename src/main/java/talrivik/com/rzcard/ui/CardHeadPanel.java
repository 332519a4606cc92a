/*
 * Header bar that shows a title and passes taps on its back area to the hosting activity's
 * onBackPressed. The child views are looked up in onFinishInflate, so setMiddleTitle works only
 * after inflation.
 */
package talrivik.com.rzcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseActivity;

public class CardHeadPanel extends RelativeLayout implements View.OnClickListener {
    private LinearLayout mGoBack;
    private TextView mTitle;
    private CardBaseActivity mBaseActivity;
    public CardHeadPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException if the panel is inflated with a context that is not a
        // CardBaseActivity.
        mBaseActivity = (CardBaseActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        mGoBack = (LinearLayout) findViewById(R.id.go_back_card);
        mTitle = (TextView) findViewById(R.id.middle_title_card);
        mGoBack.setOnClickListener(this);
    }

    public void setMiddleTitle(String content) {
        mTitle.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go_back_card) {
            if (mBaseActivity != null) {
                mBaseActivity.onBackPressed();
            }
        }
    }
}
