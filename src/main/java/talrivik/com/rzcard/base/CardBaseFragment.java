/*
 * Fragment base that routes its requests and results through the host CardBaseActivity, so the
 * host's loading dialog and failure toast serve the fragment too. onAttach stores the host.
 * requestData asks the host to show its dialog and call invoke with this fragment as the callback.
 * The fragment's callbacks forward to the host's callbacks, which hide the dialog.
 */
package talrivik.com.rzcard.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.ui.CardHeadPanel;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RemoteService;
import talrivik.com.rzcard.wsdl.RequestCallback;
import talrivik.com.rzcard.wsdl.RequestParams;

public class CardBaseFragment extends Fragment implements RequestCallback {

    public static final String TAG = "baseFragment";
    protected View mView;
    protected CardBaseActivity mContext;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other activity, and every request and
        // callback method here depends on mContext being set.
        mContext = (CardBaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns mView as it stands, so a subclass must assign it before this runs; otherwise the
        // fragment has no view and initHeadLay dereferences null.
        return mView;
    }


    /**
     * 顶部标题布局
     */
    protected CardHeadPanel initHeadLay(String title) {
        CardHeadPanel headLay = (CardHeadPanel) mView.findViewById(R.id.card_head_panel);
        if (!TextUtils.isEmpty(title) && headLay != null) {
            headLay.setMiddleTitle(title);
        }
        return headLay;
    }


    @Override
    public void onResume() {
        super.onResume();
    }




    /**
     * 请求数据
     */
    public void requestData(Integer funcNo, RequestParams params, Class<? extends RequestBean> beanClazz) {
        mContext.requestData(funcNo, params, beanClazz,this);
    }

    /**
     * 请求数据 无loading
     */
    public void requestDataWithoutLoading(Integer funcNo, RequestParams params, Class<? extends RequestBean> beanClazz) {
        // Skips the host dialog, but results still reach the host's callbacks, which only cancel a
        // dialog if one exists.
        RemoteService.getInstance().invoke(funcNo, params, beanClazz,this);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        mContext.requestSuccess(baseBean,config);
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        mContext.requestFail(baseBean,config);
    }
}
