/*
 * Two callbacks that implementers handle: pulling down to refresh, and loading more items.
 */
package talrivik.com.ui.refresh;

/**
 * 下拉监听器
 *
 */
public interface OnRefreshListener {
    void onDownPullRefresh();
    void onLoadingMore();
}
