package talrivik.com.rzcard.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import talrivik.com.buscard.R;

/**
 * Hosts one CardBaseFragment: a new instance of the class given to callIntent, with the bundle
 * as its arguments.
 */
public class CardCommonActivity extends CardBaseActivity {

    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String EXTRA_ARGS = "fragment_args";

    public static void callIntent(Context context, Class<? extends Fragment> fragmentClass) {
        callIntent(context, fragmentClass, null);
    }

    public static void callIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, CardCommonActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        if (bundle != null) {
            intent.putExtra(EXTRA_ARGS, bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_common);
        // After a re-creation the fragment manager brings the fragment back by itself.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                getIntent().getBundleExtra(EXTRA_ARGS));
        getFragmentManager().beginTransaction().add(R.id.card_common_content, fragment).commit();
    }

    @Override
    protected void initVariables() {
    }
}
