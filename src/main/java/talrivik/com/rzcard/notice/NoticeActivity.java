/*
 * Shows public notices in a recycler list. initViews builds the list and its NoticeAdapter, and
 * initVariables sends request 9002, expecting a NoticeBean back. requestSuccess then hands that
 * bean to the adapter, so it relies on mNoticeAdapter, which only initViews creates.
 */
package talrivik.com.rzcard.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.NoticeBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.wsdl.Config;

public class NoticeActivity extends CardBaseActivity {

    private RecyclerView mRecyclerView;
    private NoticeAdapter mNoticeAdapter;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice);
        initHeadLay("公共信息告示");
        mRecyclerView = initRecyclerLayout();
        mNoticeAdapter = new NoticeAdapter(this);
        mRecyclerView.setAdapter(mNoticeAdapter);
    }

    @Override
    protected void initVariables() {
        requestData(9002,null, NoticeBean.class);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        // The response is a single NoticeBean, so it is wrapped in a one-item list. A null
        // response leaves the adapter's data unchanged.
        NoticeBean noticeBean = (NoticeBean)baseBean;
        ArrayList<NoticeBean> noticeList = new ArrayList<>();
        if(noticeBean != null){
            noticeList.add(noticeBean);
            mNoticeAdapter.setData(noticeList);
            noticeBean.toString();
        }
    }
}
