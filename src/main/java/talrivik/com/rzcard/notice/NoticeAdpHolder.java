/*
 * Holds the three views of one notice row. It registers the row container as the clickable view,
 * whose id the adapter's onItemClick matches to open the detail screen.
 */
package talrivik.com.rzcard.notice;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.NoticeBean;
import talrivik.com.rzcard.ui.recycler.MySimpleHolder;

public class NoticeAdpHolder extends MySimpleHolder {

    private final LinearLayout noticeItemCon;
    private final TextView noticeTitleTv;
    private final TextView noticeConTv;

    public NoticeAdpHolder(View view, boolean autoFindId) {
        super(view,autoFindId);
        noticeItemCon = (LinearLayout) view.findViewById(R.id.notice_item_con);
        noticeTitleTv = (TextView)view.findViewById(R.id.notice_title_tv);
        noticeConTv = (TextView)view.findViewById(R.id.notice_con_tv);
        addClickView(noticeItemCon);
    }

    public void setDisplay(NoticeBean item){
        // Only the body text is filled. The title view is looked up but keeps whatever the layout
        // gives it.
        noticeConTv.setText(item.getPublic_info());
    }
}
