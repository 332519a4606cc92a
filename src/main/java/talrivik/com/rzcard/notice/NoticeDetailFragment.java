/*
 * Shows one notice's text, taken from the fragment arguments under NOTICE_DETAIL_INFO, which
 * NoticeAdapter fills when a row is tapped. onCreateView inflates the layout and finds the text
 * views before calling initData, so the views exist before any text is set.
 */
package talrivik.com.rzcard.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.bean.NoticeBean;

public class NoticeDetailFragment extends CardBaseFragment {

    /**
     * Bundle key shared with NoticeAdapter; the sender and this fragment must both use this
     * constant.
     */
    public static final String NOTICE_DETAIL_INFO = "notice_detail_info";
    private TextView titleTv;
    private TextView contentTv;

    public NoticeDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        initHeadLay("公告详情");
        titleTv = (TextView)mView.findViewById(R.id.notice_title_detail_tv);
        contentTv = (TextView)mView.findViewById(R.id.notice_con_detail_tv);
        initData();
        return mView;
    }


    private void initData() {
        Bundle arguments=getArguments();//获得传进来的值
        // With no arguments at all, the content view keeps its layout text. With arguments but no
        // bean under the key, a placeholder message is shown instead.
        if(arguments!=null){
            NoticeBean noticeBean = (NoticeBean) arguments.getSerializable(NOTICE_DETAIL_INFO);
            if(noticeBean == null){
                contentTv.setText("暂无最新公告！");
            }else{
                contentTv.setText(noticeBean.getPublic_info());
            }
        }
    }
}
