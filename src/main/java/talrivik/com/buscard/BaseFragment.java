/*
 * Fragment base that also acts as a view click listener; its onClick does nothing until a subclass
 * overrides it.
 */
package talrivik.com.buscard;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {
	public static BaseFragment newInstance(Context context, String tag) {
		return null;
	}

	@Override
	public void onClick(View v) {
	}
}
