/*
 * Binds NoticeBean items to notice_item_lay rows through NoticeAdpHolder and opens a detail screen
 * on tap. A click whose view id is notice_item_con packs the tapped bean into a Bundle and
 * launches NoticeDetailFragment through CardCommonActivity. The fragment reads the bean back under
 * the same key.
 */
package talrivik.com.rzcard.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.bean.NoticeBean;
import talrivik.com.rzcard.ui.recycler.MySimpleAdapter;

public class NoticeAdapter extends MySimpleAdapter<NoticeBean, NoticeAdpHolder> {

    private NoticeActivity mNoticeActivity;

    public NoticeAdapter(Context context) {
        super(context);
        // Because of this cast, the adapter can only be built with a NoticeActivity context; any
        // other Context throws ClassCastException.
        mNoticeActivity = (NoticeActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_item_lay;
    }

    @Override
    protected NoticeAdpHolder findViewHolder(View view, boolean isNormal) {
        return new NoticeAdpHolder(view,isNormal);
    }

    @Override
    protected void setViewDisplay(int position, NoticeBean item, NoticeAdpHolder holder) {
        holder.setDisplay(item);
    }

    @Override
    public void onItemClick(int position, NoticeBean item, NoticeAdpHolder holder, View v) {
        switch (v.getId()){
            case R.id.notice_item_con:
                Bundle bundle = new Bundle();
                // The bean travels with putSerializable, so NoticeBean has to remain Serializable
                // for this call to compile.
                bundle.putSerializable(NoticeDetailFragment.NOTICE_DETAIL_INFO, item);
                CardCommonActivity.callIntent(mNoticeActivity, NoticeDetailFragment.class, bundle);
                break;
        }
    }
}
