/*
 * Adapter for the home carousel that gives one ImageView per position, loaded by ImageLoader from
 * imageUrls. A tap on an image opens the matching linkUrls entry in BaseWebActivity, and an empty
 * link does nothing. In loop mode getCount reports Integer.MAX_VALUE and getPosition folds each
 * position back onto the image list, so both lists are indexed by the same real position. linkUrls
 * therefore needs an entry for every image index.
 */
package talrivik.com.buscard.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import talrivik.com.rzcard.base.BaseWebActivity;

/**
 * 首页轮播图适配器: 每页一张图片, 点击打开其链接
 */
public class ImagePagerAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private List<String> imageUrls;
    private List<String> linkUrls;
    private boolean isInfiniteLoop = false;

    public ImagePagerAdapter(Context context, Activity activity, List<String> imageUrls, List<String> linkUrls) {
        this.context = context;
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.linkUrls = linkUrls;
    }

    /**
     * 无限循环时数量为 Integer.MAX_VALUE, 位置对图片数取余
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private int getPosition(int position) {
        // Example: with 3 images, position 7 maps to 7 % 3 = 1. Without the loop the position is
        // used as is.
        return isInfiniteLoop ? position % imageUrls.size() : position;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 even in loop mode, so no position is requested and the modulo
        // never runs with a zero divisor.
        if (imageUrls.isEmpty()) {
            return 0;
        }
        return isInfiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused only if it is an ImageView. Otherwise a new one is made with
        // FIT_XY scaling and full-size layout.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final int realPosition = getPosition(position);
        ImageLoader.getInstance().displayImage(imageUrls.get(realPosition), imageView);
        // The listener is replaced on every bind, so a reused view opens the link of the image it
        // now shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = linkUrls.get(realPosition);
                if (!TextUtils.isEmpty(link)) {
                    BaseWebActivity.protocolStart(activity, link);
                }
            }
        });
        return imageView;
    }
}
