/*
 * Base RecyclerView adapter that places header views, then data items, then footer views in one
 * position space. View types encode the region: headers get 1..n, footers -1..-m, and data items
 * NORMAL plus getItemType. onCreateViewHolder decodes these back into either an existing header or
 * footer view or a view inflated from getLayoutId. Subclasses supply the holder, the layout and
 * the binding, and they receive item clicks through their own onItemClick. setData and addData
 * also switch the registered empty-state and display views.
 */
package talrivik.com.rzcard.ui.recycler;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import talrivik.com.rzcard.util.ToastUtil;

public abstract class MySimpleAdapter<T, V extends MySimpleHolder> extends RecyclerView.Adapter<V>
        implements MySimpleListener<T, V> {
    /**
     * Base value for data item view types. Any type below it is treated as a header or footer, so
     * getItemType must not return negative values.
     */
    public static final int NORMAL = 8888;
    private List<View> headerList = new ArrayList<>();
    private List<View> footerList = new ArrayList<>();
    protected List<T> data = new ArrayList<>();
    /**
     * Views shown only while data is empty; layDisplayList holds the views shown only while it is
     * not.
     */
    protected List<View> layEmptyList = new ArrayList<>();
    protected List<View> layDisplayList = new ArrayList<>();
    private MySimpleListener<T, V> clickListener;
    protected Context mContext;

    /**
     * Optional target for selectItem; while it is null, selections are dropped.
     */
    MySelectListener<T> selectLis;

    public void setOnSelectListener(MySelectListener<T> listener) {
        this.selectLis = listener;
    }

    protected void selectItem(T t) {
        if (selectLis != null) {
            selectLis.onSelect(t);
        }
    }

    public MySimpleAdapter(Context context) {
        mContext = context;
        // The adapter acts as its own click listener, so item clicks reach the subclass's
        // onItemClick.
        clickListener = this;
    }

    public int getDefaultFooter() {
        return 0;
    }

    protected final int getCount() {
        return data.size();
    }

    public void setData(List<T> ls) {
        data.clear();
        // Replaces the contents. Passing null leaves the list empty but still notifies the adapter
        // and refreshes the empty-state views.
        addData(ls);
    }

    public void addData(List<T> ls) {
        if (ls != null)
            data.addAll(ls);
        notifyDataSetChanged();
        refreshRelatedLay();
    }

    public List<T> getData(){
        return data;
    }

    protected int getItemType(int pos) {
        return 0;
    }

    public boolean isEmpty() {
        return data.size() == 0;
    }

    @Override
    public final int getItemCount() {
        // Counts headers plus data plus footers; for example, 2 headers, 3 items and 1 footer give
        // 6.
        return headerList.size() + data.size() + footerList.size();
    }

    @Override
    public final long getItemId(int i) {
        // Ids are plain positions, so an item's id changes whenever items shift.
        return i;
    }

    @Override
    public final V onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MySimpleHolder viewHolder;
        // Header types are at least 1 and footer types at most -1, so both fall below NORMAL. The
        // stored header or footer view becomes the holder's item view instead of being inflated.
        if (viewType < NORMAL) {
            View v = getHeaderOrFooterView(viewType);
            viewHolder = findViewHolder(v, false);
        } else {
            View view = LayoutInflater.from(mContext).inflate(getLayoutId(), viewGroup, false);
            viewHolder = findViewHolder(view, true);
        }
        return (V) viewHolder;
    }

    @Override
    public final void onBindViewHolder(V viewHolder, final int position) {
        if (judgeIsNormal(position)) {
            // Positions are offset by the header count to index data; header and footer positions
            // get no binding.
            final int pos = position - headerList.size();
            final T t = data.get(pos);
            setViewDisplay(pos, t, viewHolder);
            setClickListener(pos, t, viewHolder);
        }
    }


    /**
     * Listeners are set again on every bind, so each one captures the current position and item;
     * every view listed by the holder reports to the same clickListener.
     */
    protected final void setClickListener(final int position, final T t, final V holder) {
        List<View> clickViewList = holder.getClickViewList();
        for (int i = 0; i < clickViewList.size(); i++) {
            clickViewList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position, t, holder, v);
                    }
                }
            });
        }
    }

    protected void toast(int content) {
        ToastUtil.getInstance().toast(content);
    }

    protected void toast(String content) {
        ToastUtil.getInstance().toast(content);
    }

    protected abstract V findViewHolder(View convertView, boolean normal);

    protected abstract int getLayoutId();

    protected abstract void setViewDisplay(int pos, T t, V viewHolder);

    /**
     * addData calls this. Code that changes the list returned by getData directly has to call it
     * to keep the empty and display views in step.
     */
    public final void refreshRelatedLay() {
        if (data.isEmpty()) {
            for (int i = 0; i < layEmptyList.size(); i++) {
                layEmptyList.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < layDisplayList.size(); i++) {
                layDisplayList.get(i).setVisibility(View.GONE);
            }

        } else {
            for (int i = 0; i < layEmptyList.size(); i++) {
                layEmptyList.get(i).setVisibility(View.GONE);
            }
            for (int i = 0; i < layDisplayList.size(); i++) {
                layDisplayList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLayEmpty(View view) {
        // A duplicate view is ignored, so each view is toggled only once.
        if (!layEmptyList.contains(view))
            layEmptyList.add(view);
    }

    public void removeLayEmpty(View view) {
        if (layEmptyList.contains(view))
            layEmptyList.remove(view);
    }

    public void setLayEmpty(List<View> ls) {
        // Replaces the whole list; null leaves it empty.
        layEmptyList.clear();
        if (ls != null)
            layEmptyList.addAll(ls);
    }

    public void setLayDisplay(View view) {
        if (!layDisplayList.contains(view))
            layDisplayList.add(view);
    }

    public void removeLayDisplay(View view) {
        if (layDisplayList.contains(view))
            layDisplayList.remove(view);
    }
    public void setLayDisplay(List<View> ls) {
        layDisplayList.clear();
        if (ls != null) {
            layDisplayList.addAll(ls);
        }
    }

    protected boolean ifPressed;

    // Returns true while a press happened within the last 400 ms (debounce)
    protected boolean ifPressed() {
        // Only the first call arms the reset. Calls made during the 400 ms return true without
        // extending the window. The Handler binds to the calling thread, which therefore needs a
        // Looper.
        if (!ifPressed) {
            ifPressed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ifPressed = false;
                }
            }, 400);
            return false;
        }
        return true;
    }

    public void addHeaderView(View headerView) {
        headerList.add(headerView);
    }

    public int getHanderViewSize() {
        return headerList == null ? 0 : headerList.size();
    }

    public void removeAllHeaderView() {
        headerList.clear();
    }

    public void removerAllFooterView() {
        footerList.clear();
    }

    public void addFooterView(View footerView) {
        footerList.add(footerView);
    }

    @Override
    public final int getItemViewType(int position) {
        return judgeType(position);
    }

    // Headers get positive types, footers negative types, normal items NORMAL + item type
    private int judgeType(int position) {
        int type;
        // With 2 headers, 3 items and 2 footers, positions 0 and 1 give types 1 and 2, and
        // positions 2 to 4 give NORMAL + getItemType(0..2). Position 5 gives 2+3-5-1 = -1, and
        // position 6 gives -2.
        if (position < headerList.size())
            type = position + 1;
        else {
            if (position >= headerList.size() + data.size()) {
                type = headerList.size() + data.size() - position - 1;
            } else {
                int i = position - headerList.size();
                type = NORMAL + getItemType(i);
            }
        }
        return type;
    }

    private boolean judgeIsNormal(int position) {
        return position >= headerList.size() && position < headerList.size() + data.size();
    }

    private View getHeaderOrFooterView(int viewType) {
        int index;
        View view = null;
        if (viewType > 0) {
            // Inverse of judgeType. Type 1 maps to header index 0, type -1 to footer index 0 and
            // type -2 to footer index 1; type 0 never comes from judgeType and yields null.
            index = viewType - 1;
            view = headerList.get(index);
        } else if (viewType < 0) {
            index = -viewType - 1;
            view = footerList.get(index);
        }
        return view;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Any type other than exactly NORMAL spans the full row, including data items whose
            // getItemType is nonzero; plain data items take one span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) != NORMAL ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(V holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            // Applies the same rule to staggered grids: headers, footers and data types other than
            // NORMAL get the full span.
            if (getItemViewType(holder.getLayoutPosition()) != NORMAL)
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

}
