/*
 * Builds a home screen whose list carries a banner and function grid header, a notice header, news
 * rows and a footer. It starts from lists cached in Constant. initNewsInfo, run from onResume and
 * from a pull refresh, fetches whatever the Constant flags mark as not yet loaded on background
 * threads. Those threads post message codes to mHandler, which rebuilds the banner or the list
 * adapter. refreshInfo sets every flag back to true and clears the static notice, so the
 * initNewsInfo call that follows refetches the banner, the news and the notice.
 */
package talrivik.com.buscard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.bean.NewBean;
import talrivik.com.buscard.adapter.ImagePagerAdapter;
import talrivik.com.buscard.adapter.NewAdapter;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DensityUtil;
import talrivik.com.constant.HttpUtil;
import talrivik.com.constant.StringUtils;
import talrivik.com.rzcard.account.AccountFragment;
import talrivik.com.rzcard.base.BaseWebActivity;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.bean.NoticeBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.notice.NoticeDetailFragment;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RemoteService;
import talrivik.com.rzcard.wsdl.RequestCallback;
import talrivik.com.ui.FunhomeControl;
import talrivik.com.ui.bannerview.CircleFlowIndicator;
import talrivik.com.ui.bannerview.ViewFlow;

public class ChargingFragment extends BaseFragment {
	private static final String TAG = "ChargingFragment";
	private LinearLayout mRecentNews;
	private View mHeaderView;
	private View mHeaderView2;
	private View mFootView;
	private ViewFlow mViewFlow;
	private LinearLayout mNoitceConL;
	private NewAdapter mActivityAdapter;
	private ListView rListView;
	private SwipeRefreshLayout refreshLay;
	private CircleFlowIndicator mFlowIndicator;
	private FunhomeControl mFunhomeControl;//仿ios桌面布局
	private FunctionHomeActivity mFunHomeAct;
	
	/**
	 * Static, so it outlives this fragment and is shared by every instance; null means the notice
	 * is not loaded or its request failed, and that makes initNewsInfo request it again.
	 */
	private static NoticeBean sNoticeBean;
	//流图片路径
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	/**
	 * Parallel to imageUrlList: the same loop fills entry i of both lists from one news item, so
	 * the two always have the same length.
	 */
	private ArrayList<String> linkUrlArray = new ArrayList<String>();
	/**
	 * Items from newsType 1 get type 1, and items in mTrendsBean (newsType 2) get type 2;
	 * onCreateView replaces both with Constant's lists, which may be null.
	 */
	List<NewBean> mActivityBean = new ArrayList<NewBean>();
	List<NewBean> mTrendsBean = new ArrayList<NewBean>();
	
	private ImageView init_show_img;
	/**
	 * Handles results from the worker threads: what 1 is a server banner with autoplay, 2 is the
	 * single default banner without autoplay, and 3 means the news lists were reloaded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message stops the spinner, so the first result to arrive ends it even while
			// the other thread is still loading.
			refreshLay.setRefreshing(false);
			switch (msg.what) {// 获取最新消息
			case 1:
				
				initBanner(true);
				break;
			case 2:
				initBanner(false);
				break;
			case 3:
				// Trends come first, then activities; for example 2 trends and 3 activities give 5
				// rows in that order, and a null list adds nothing.
				List<NewBean> mNews = new ArrayList<NewBean>();
				if(mTrendsBean != null) {
					mNews.addAll(mTrendsBean);
				}
				if(mActivityBean != null) {
					mNews.addAll(mActivityBean);
				}
				mActivityAdapter = new NewAdapter(mNews, mFunHomeAct);
				rListView.setAdapter(mActivityAdapter);
				break;
			default:
				break;
			
			}
		};
	};
	
	/**
	 * Headers, footer and adapter are set up here from the cached lists only; no network call
	 * starts until initNewsInfo runs.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View chargingLayout = inflater.inflate(R.layout.charging_layout, container, false);
		// The cast throws ClassCastException if the host activity is of any other type.
		mFunHomeAct=(FunctionHomeActivity) this.getActivity();
		chargingLayout.findViewById(R.id.account_info_rl).setOnClickListener(this);
		//初始化值
		imageUrlList = Constant.imageUrlList;
		// The fields now refer to the same list objects as Constant, so the worker threads build
		// new lists and assign them rather than editing these in place.
		linkUrlArray = Constant.linkUrlArray;
		mActivityBean = Constant.mActivityBean;
		mTrendsBean = Constant.mTrendsBean;
		
		mRecentNews = (LinearLayout) chargingLayout.findViewById(R.id.recent_news);
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.head_home_list_lay, null);
		mHeaderView2 = LayoutInflater.from(getActivity()).inflate(R.layout.recent_news, null);
		mNoitceConL = (LinearLayout) mHeaderView2.findViewById(R.id.notice_main_item);
		mNoitceConL.setOnClickListener(this);
		mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.home_foot_lay, null);
		init_show_img=(ImageView) mHeaderView.findViewById(R.id.init_show_img);
		mViewFlow = (ViewFlow) mHeaderView.findViewById(R.id.view_flow);
		mFlowIndicator=(CircleFlowIndicator)mHeaderView.findViewById(R.id.view_flow_in_dic);
		//初始化仿ios布局
		mFunhomeControl=(FunhomeControl)mHeaderView.findViewById(R.id.fun_home);
		mFunhomeControl.initFunhome(mFunHomeAct);
		rListView = (ListView) chargingLayout.findViewById(R.id.news_lv);

		refreshLay = (SwipeRefreshLayout) chargingLayout.findViewById(R.id.refresh_lay);

		//设置进度条颜色 
		refreshLay.setColorSchemeResources(R.color.viewfinder_mask, R.color.darkgray);
		// The spinner travels down to 100 dp, converted to pixels for this screen's density.
		refreshLay.setProgressViewEndTarget(true, DensityUtil.dip2px(mFunHomeAct, 100));
		// Headers and footer are added before setAdapter, because older Android versions throw if
		// addHeaderView is called after an adapter is set.
		rListView.addHeaderView(mHeaderView);
		rListView.addHeaderView(mHeaderView2);
		rListView.addFooterView(mFootView);
		List<NewBean> mNews = new ArrayList<NewBean>();
		if(mTrendsBean != null) {
			mNews.addAll(mTrendsBean);
		}
		if(mActivityBean != null) {
			mNews.addAll(mActivityBean);
		}
		mActivityAdapter = new NewAdapter(mNews, mFunHomeAct);
		rListView.setAdapter(mActivityAdapter);
		
		initListener();
		Log.d(TAG, "onCreateView---->");
		return chargingLayout;
	}
	
	private void initListener() {
		refreshLay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// refreshInfo must run before initNewsInfo, since the flags it sets back to true
				// are what let initNewsInfo start the fetches.
				refreshLay.setRefreshing(true);
				refreshInfo();
				initNewsInfo();

			}
		});
		
		rListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row whose layout has no tv_link_url view yields null here, and the click is
				// ignored.
				TextView tvLinkUrl = (TextView) view.findViewById(R.id.tv_link_url);
				if(tvLinkUrl != null) {
					final String link = tvLinkUrl.getText().toString();
					BaseWebActivity.protocolStart(mFunHomeAct, link);
				} 
			}
		});
		rListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    switch(scrollState){
			    // Only a finger drag collapses the function grid's detail view; a fling or idle
			    // state leaves it as it is.
			    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			    	mFunhomeControl.hideDetailFun();	
			    	break;
			    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			    	
			    	break;
			    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			    	break;
		    	}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}
	
	/**
	 * 初始刷新数据
	 */

	public void initNewsInfo() {
		// The banner uses newsType 0 and is fetched only while the flag is true.
		if(Constant.is_first_load_news_top) {
			
			Runnable reloadNewsTopRunnable = new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					List<NameValuePair> params0 = new ArrayList<NameValuePair>();
					params0.add(new BasicNameValuePair("newsType", "0"));
					List<Map<String, Object>> newsTitleList0 = getNewsData(params0);
					if(newsTitleList0 != null && newsTitleList0.size() > 0) {
						// The flag is cleared only for a non-empty result, so an empty or failed
						// fetch is tried again on the next call.
						Constant.is_first_load_news_top = false;
						// New lists are filled here and then set, because the fields may still be
						// the lists shared with Constant and read by the banner on the main thread.
						ArrayList<String> imageUrls = new ArrayList<String>();
						ArrayList<String> linkUrls = new ArrayList<String>();
						for (int i = 0; i < newsTitleList0.size(); i++) {
							imageUrls.add(getImageUrl(newsTitleList0.get(i).get("img").toString()));
							linkUrls.add(getLinkUrl(newsTitleList0.get(i).get("id").toString()));
						}
						imageUrlList = imageUrls;
						linkUrlArray = linkUrls;
						msg.what = 1;
					}else {
						// The fallback is one default drawable with an empty link, which keeps
						// both lists the same length; message 2 then shows it without autoplay.
						imageUrlList = new ArrayList<String>();
						linkUrlArray = new ArrayList<String>();
						imageUrlList.add("drawable://" + R.drawable.banner_default);
						linkUrlArray.add("");
						msg.what = 2;
					}
					mHandler.sendMessage(msg);
				}
			};
			Thread reloadNewsTopThread = new Thread(reloadNewsTopRunnable);
			reloadNewsTopThread.start();
		} 
		// This single flag gates both the trends and the activity fetches;
		// is_first_load_news_activity is never read here.
		if(Constant.is_first_load_news_trands) {
			
			Runnable reloadTrendsRunnable = new Runnable() {
				@Override
				public void run() {
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();
					params2.add(new BasicNameValuePair("newsType", "2"));
					// Both requests run one after the other on this same thread, trends first,
					// each blocking until HttpUtil returns.
					List<Map<String, Object>> newsTitleList2 = getNewsData(params2);//热点动态

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("newsType", "1"));
					List<Map<String, Object>> newsTitleList1 = getNewsData(params1);//最新活动

					// Message 3 is sent only from the trends branch below, so activities that load
					// without trends reach the list at the next message 3 or the next
					// onCreateView.
					if(newsTitleList1 != null && newsTitleList1.size() > 0) {
						Constant.is_first_load_news_activity = false;
						mActivityBean = new ArrayList<NewBean>(); 
						for (int i = 0; i < newsTitleList1.size(); i++) {
							NewBean newBean = new NewBean();
							// If a map lacks title, time, img, id or name, get returns null and
							// toString throws NullPointerException, which ends this thread.
							newBean.setTitle(newsTitleList1.get(i).get("title").toString());
							newBean.setTime(newsTitleList1.get(i).get("time").toString());
							newBean.setImageUrl(getImageUrl(newsTitleList1.get(i).get("img").toString()));
							newBean.setLinkUrl(getLinkUrl(newsTitleList1.get(i).get("id").toString()));
							newBean.setType(1);
							newBean.setName(newsTitleList1.get(i).get("name").toString());
							mActivityBean.add(newBean);
						}
						
						// Published to Constant so a recreated view starts from these items
						// instead of empty lists.
						Constant.mActivityBean = mActivityBean;
					}
					if(newsTitleList2 != null && newsTitleList2.size() > 0) {
						Constant.is_first_load_news_trands = false;
						mTrendsBean = new ArrayList<NewBean>();
						for (int i = 0; i < newsTitleList2.size(); i++) {
							NewBean newBean = new NewBean();
							newBean.setTitle(newsTitleList2.get(i).get("title").toString());
							newBean.setTime(newsTitleList2.get(i).get("time").toString());
							newBean.setImageUrl(getImageUrl(newsTitleList2.get(i).get("img").toString()));
							newBean.setLinkUrl(getLinkUrl(newsTitleList2.get(i).get("id").toString()));
							newBean.setType(2);
							newBean.setName(newsTitleList2.get(i).get("name").toString());
							mTrendsBean.add(newBean);
						}
						Constant.mTrendsBean = mTrendsBean;
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} 
				}
			};
			Thread reloadTrendsThread = new Thread(reloadTrendsRunnable);
			reloadTrendsThread.start();
		} else {
			
			// Runs whenever the trends flag is false, whether or not a banner fetch was just
			// started above; it redraws the banner from the current lists with autoplay.
			initBanner(true);
		}
		// With no notice the header stays hidden until the callback in getNoticeInfo shows it.
		if(sNoticeBean == null) {
			
			getNoticeInfo();
			mNoitceConL.setVisibility(View.GONE);
		}else{
			mNoitceConL.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Marks every cache as stale, so the initNewsInfo call that follows reloads them.
	 */
	private void refreshInfo() {
		Constant.is_first_load_news_top = true;
		Constant.is_first_load_news_trands = true;
		Constant.is_first_load_news_activity = true;
		sNoticeBean = null;
	}
	/**
	 * Writes the current lists back to Constant, hides the placeholder image and builds a new
	 * looping adapter each time it is called.
	 */
	private void initBanner(boolean autoFlow) {
		try {
			
			Constant.imageUrlList = imageUrlList;
			Constant.linkUrlArray = linkUrlArray;
			init_show_img.setVisibility(View.GONE);
			mViewFlow.setVisibility(View.VISIBLE);
			mViewFlow.setAdapter(new ImagePagerAdapter(mFunHomeAct,mFunHomeAct,imageUrlList, linkUrlArray).setInfiniteLoop(true));
			// The side buffer equals the image count, for example 3 for three images.
			mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数
			mViewFlow.setFlowIndicator(mFlowIndicator);
			mViewFlow.setTimeSpan(4500);
			// Starts at a multiple of the image count far from position 0: 3 images give position
			// 3000.
			mViewFlow.setSelection(imageUrlList.size()*1000); // 设置初始位置
			if(autoFlow) {
				mViewFlow.startAutoFlowTimer(); // 启动自动播放
			}else {
				mViewFlow.stopAutoFlowTimer();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	//get data of new info
	private List<Map<String, Object>> getNewsData(List<NameValuePair> params) {
		// Blocks on the network, so it is called only from the worker threads; it returns null
		// when HttpUtil reports its error message or an empty body.
		List<Map<String, Object>> newsTitleList= null;
		String dsResult2 = HttpUtil.httpPost("getnewstitle", params);
		LogUtil.d("新闻：" + dsResult2);
		if (!HttpUtil.HTTP_ERROR_MSG.equals(dsResult2)&& !StringUtils.isEmpty(dsResult2)) {
			// The cast is unchecked; JSON that is not an array parses to a non-List and throws
			// ClassCastException here.
			newsTitleList = (List<Map<String, Object>>) JSON.parse(dsResult2);
		}
		return newsTitleList;
	}
	
	/**
	 * Server paths are relative, so the image path is appended to the fixed server base.
	 */
	private String getImageUrl(String url) {
		return "http://bus.example:8900" + url;
	}
	
	/**
	 * The link is the news page path with the item id appended, for example id 42 gives a path
	 * ending in shownews/42.
	 */
	private String getLinkUrl(String id) {
		return "http://bus.example:8900/android/shownews/"+id;
	}
	
	private void getNoticeInfo() {
			
		// Request code 9002 is sent with no parameters; a null bean and a failure both clear
		// sNoticeBean and hide the header, so the next initNewsInfo asks again.
		RemoteService.getInstance().invoke(9002, null, NoticeBean.class, new RequestCallback() {
					
			@Override
			public void requestSuccess(RequestBean bean, Config config) {
				NoticeBean noticeBean = (NoticeBean) bean;
				if (noticeBean != null) {
					sNoticeBean = noticeBean;
					mNoitceConL.setVisibility(View.VISIBLE);
				} else {
					mNoitceConL.setVisibility(View.GONE);
					sNoticeBean = null;
				}
			}
				
			@Override
			public void requestFail(RequestBean bean, Config config) {
				 mNoitceConL.setVisibility(View.GONE);
			 	 sNoticeBean = null; 
			}
		});
	}
	
	/**
	 * Overrides BaseFragment's empty handler; only the notice header and the account row were
	 * registered with this listener in onCreateView.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.notice_main_item) {
			if(sNoticeBean != null) {
				Bundle bundle = new Bundle();
				// The notice goes to the detail screen under the key notice_detail_info; with no
				// notice, only a toast is shown.
				bundle.putSerializable("notice_detail_info", sNoticeBean);
				CardCommonActivity.callIntent(mFunHomeAct, NoticeDetailFragment.class,bundle);
			}else{
				ToastUtil.getInstance().toast("暂无公告信息！");
			}
		}else if (v.getId() == R.id.account_info_rl) {
			CardCommonActivity.callIntent(mFunHomeAct, AccountFragment.class);
		}
	}
	
	/**
	 * Sets the title and resets the title bar before reloading, so each return to this screen
	 * refetches anything the flags still mark as not loaded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		 //设置标题栏标题 
		FunctionHomeActivity.currFragTag= "五 莲 公 交";
		  //重置标题栏
		mFunHomeAct.init();
		//隐藏详细图标
		mFunhomeControl.hideDetailFun();
		initNewsInfo();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the banner's drawing cache is released; the cached lists stay in Constant for the
		// next view.
		mViewFlow.destroyDrawingCache();
	}
}
