/*
 * List adapter that turns each NewBean in the list passed in by FunctionHomeActivity into a
 * new_item row with image, title, time, name and link. It reads that list directly rather than a
 * copy, so changes to it show after notifyDataSetChanged. Rows are recycled, and their child views
 * are cached in a ViewHolder kept in each row's tag.
 */
package talrivik.com.buscard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.bean.NewBean;
import talrivik.com.buscard.R;

/**
 * 首页新闻列表适配器
 */
public class NewAdapter extends BaseAdapter {

    private List<NewBean> mNews;
    private FunctionHomeActivity mActivity;

    public NewAdapter(List<NewBean> news, FunctionHomeActivity activity) {
        this.mNews = news;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public Object getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with parent only for its layout params, not attached to it. Its
        // five child views are looked up once and stored in the tag, so later binds skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.new_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.news_img);
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            holder.name = (TextView) convertView.findViewById(R.id.news_name);
            holder.linkUrl = (TextView) convertView.findViewById(R.id.tv_link_url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewBean bean = mNews.get(position);
        // Every field is set on each bind, because a recycled row still shows the previous item's
        // values.
        ImageLoader.getInstance().displayImage(bean.getImageUrl(), holder.img);
        holder.title.setText(bean.getTitle());
        holder.time.setText(bean.getTime());
        holder.name.setText(bean.getName());
        // 点击行时 ChargingFragment 从这里取链接
        holder.linkUrl.setText(bean.getLinkUrl());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView img;
        TextView title, time, name, linkUrl;
    }
}
