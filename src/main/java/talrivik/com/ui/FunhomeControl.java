/*
 * A home-screen function panel, built from its inflated layout, that binds eight top-level buttons
 * and eight detail items to one click handler. It routes each tap to a login prompt, a fixed
 * toast, or card actions on the hosting FunctionHomeActivity. Untagged views are dispatched by
 * view ID; tagged detail items are dispatched by the label String that setDetailCont stored as
 * their tag. showDetailLine, showJiao and mHandler work together to expand and collapse two
 * animated detail rows and their pointer rows, with lastClickID and lastJiao recording the
 * previous selection.
 */
package talrivik.com.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.register.LoginFragment;
import talrivik.com.rzcard.util.ToastUtil;

/**
 * Registers itself as the listener for every clickable child, so onClick must tell them apart by
 * view ID or by tag.
 */
public class FunhomeControl extends LinearLayout implements View.OnClickListener{
	
	private LinearLayout mBtn_bus;
	private LinearLayout mBtn_charging_car;
	private LinearLayout mBtn_stop_car;
	private LinearLayout mBtn_rent_car;
	private LinearLayout mBtn_scenic;
	private LinearLayout mBtn_bicycle;
	private LinearLayout mBtn_hotel;
	private LinearLayout mBtn_news;
	
	private FunctionHomeActivity mFunHomeAct;
	private TextView mLine1_detail1_tv;
	private TextView mLine1_detail2_tv;
	private TextView mLine1_detail3_tv;
	private TextView mLine1_detail4_tv;
	private TextView mLine2_detail1_tv;
	private TextView mLine2_detail2_tv;
	private TextView mLine2_detail3_tv;
	private TextView mLine2_detail4_tv;
	private ImageView mLine1_detail1_img;
	private ImageView mLine1_detail2_img;
	private ImageView mLine1_detail3_img;
	private ImageView mLine1_detail4_img;
	private ImageView mLine2_detail1_img;
	private ImageView mLine2_detail2_img;
	private ImageView mLine2_detail3_img;
	private ImageView mLine2_detail4_img;
	private LinearLayout mLine1_detail1;
	private LinearLayout mLine1_detail2;
	private LinearLayout mLine1_detail3;
	private LinearLayout mLine1_detail4;
	private LinearLayout mLine2_detail1;
	private LinearLayout mLine2_detail2;
	private LinearLayout mLine2_detail3;
	private LinearLayout mLine2_detail4;
	/**
	 * Detail labels for the bus row; onClick compares tags against these fields, and each of them
	 * leads only to a fixed toast.
	 */
	private String bus_line = "公交查询";
	private String bus_nearby = "附近站点";
	private String bus_station = "站点查询";
	private String bus_tran = "换乘查询";
	/**
	 * Labels passed unchanged to FunctionHomeActivity.jumpOneCard or dealOneCardReg; top-level
	 * buttons use them directly, and detail items carrying them as tags reach the same actions.
	 */
	public static String card_scan = "扫码乘车";
	public static String card_recharge = "自助充值";
	public static String card_approve = "实名认证";
	public static String card_transaction = "查询";
	/**
	 * Row animations loaded by initAnimations; they stay null until an untagged click happens with
	 * the host set, and showDetailLine relies on them being loaded.
	 */
	Animation mShowAction;
	Animation mHiddenAction;
	private Animation mDownAction;
	private Animation mupAction;
	private LinearLayout mFun_line1;
	private RelativeLayout mFun_line2;
	private LinearLayout mFun_detail_line1;
	private LinearLayout mFun_detail_line2;
	private LinearLayout jiao_line1;
	private LinearLayout jiao_line2;
	private LinearLayout mMLine1_detail2_cont;
	private LinearLayout mMLine1_detail3_cont;
	private LinearLayout mMLine1_detail4_cont;
	private LinearLayout mMLine2_detail1_cont;
	private LinearLayout mMLine2_detail2_cont;
	private LinearLayout mMLine2_detail3_cont;
	private LinearLayout mMLine2_detail4_cont;
	private LinearLayout mLine1_detail1_cont;
	private ImageView line1_jiao1;
	private ImageView line1_jiao2;
	private ImageView line1_jiao3;
	private ImageView line1_jiao4;
	private ImageView line2_jiao1;
	private ImageView line2_jiao2;
	private ImageView line2_jiao3;
	private ImageView line2_jiao4;
	public static final int NORES = -99;
	/**
	 * Pointer image shown by the latest showJiao call; the next call hides it, so only one pointer
	 * set by showJiao stays visible.
	 */
	private ImageView lastJiao;
	/**
	 * Row selectors understood by showDetailLine, setDetailCont and showJiao; any other value
	 * makes all three do nothing.
	 */
	public static final int LINE1 = 1;
	public static final int LINE2 = 2;
	/**
	 * ID passed to the previous showDetailLine call; -1 means none yet, so the first call takes
	 * the different-item branch.
	 */
	private int lastClickID = -1;

	public FunhomeControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		iniView();
		iniListener();
		lastClickID = -1;
	}

	/**
	 * Must be called before any acting tap: onClick, dealOneCardReg and initAnimations use this
	 * host for toasts, navigation and loading animations.
	 */
	public void initFunhome(FunctionHomeActivity functionHomeActivity){
		mFunHomeAct = functionHomeActivity;
	}

	/**
	 * Caches child views by ID; an ID absent from the inflated layout leaves its field null.
	 */
	private void iniView() {
		mFun_line1 = (LinearLayout) findViewById(R.id.fun_line1);
		mFun_line2 = (RelativeLayout) findViewById(R.id.fun_line2);
		mFun_detail_line1 = (LinearLayout) findViewById(R.id.fun_detail_line1);
		mFun_detail_line2 = (LinearLayout) findViewById(R.id.fun_detail_line2);
		jiao_line1 = (LinearLayout) findViewById(R.id.jiao_line1);
		jiao_line2 = (LinearLayout) findViewById(R.id.jiao_line2);
		
		line1_jiao1 = (ImageView) findViewById(R.id.line1_jiao1);
		line1_jiao2 = (ImageView) findViewById(R.id.line1_jiao2);
		line1_jiao3 = (ImageView) findViewById(R.id.line1_jiao3);
		line1_jiao4 = (ImageView) findViewById(R.id.line1_jiao4);
		line2_jiao1 = (ImageView) findViewById(R.id.line2_jiao1);
		line2_jiao2 = (ImageView) findViewById(R.id.line2_jiao2);
		line2_jiao3 = (ImageView) findViewById(R.id.line2_jiao3);
		line2_jiao4 = (ImageView) findViewById(R.id.line2_jiao4);
		
		mLine1_detail1_cont = (LinearLayout) findViewById(R.id.line1_detail1_cont);
		mLine1_detail1 = (LinearLayout) findViewById(R.id.line1_detail1);
		mLine1_detail1_img = (ImageView) findViewById(R.id.line1_detail1_img);
		mLine1_detail1_tv = (TextView) findViewById(R.id.line1_detail1_tv);
		mMLine1_detail2_cont = (LinearLayout) findViewById(R.id.line1_detail2_cont);
		mLine1_detail2 = (LinearLayout) findViewById(R.id.line1_detail2);
		mLine1_detail2_img = (ImageView) findViewById(R.id.line1_detail2_img);
		mLine1_detail2_tv = (TextView) findViewById(R.id.line1_detail2_tv);
		mMLine1_detail3_cont = (LinearLayout) findViewById(R.id.line1_detail3_cont);
		mLine1_detail3 = (LinearLayout) findViewById(R.id.line1_detail3);
		mLine1_detail3_img = (ImageView) findViewById(R.id.line1_detail3_img);
		mLine1_detail3_tv = (TextView) findViewById(R.id.line1_detail3_tv);
		mMLine1_detail4_cont = (LinearLayout) findViewById(R.id.line1_detail4_cont);
		mLine1_detail4 = (LinearLayout) findViewById(R.id.line1_detail4);
		mLine1_detail4_img = (ImageView) findViewById(R.id.line1_detail4_img);
		mLine1_detail4_tv = (TextView) findViewById(R.id.line1_detail4_tv);

		mMLine2_detail1_cont = (LinearLayout) findViewById(R.id.line2_detail1_cont);
		mLine2_detail1 = (LinearLayout) findViewById(R.id.line2_detail1);
		mLine2_detail1_img = (ImageView) findViewById(R.id.line2_detail1_img);
		mLine2_detail1_tv = (TextView) findViewById(R.id.line2_detail1_tv);
		mMLine2_detail2_cont = (LinearLayout) findViewById(R.id.line2_detail2_cont);
		mLine2_detail2 = (LinearLayout) findViewById(R.id.line2_detail2);
		mLine2_detail2_img = (ImageView) findViewById(R.id.line2_detail2_img);
		mLine2_detail2_tv = (TextView) findViewById(R.id.line2_detail2_tv);
		mMLine2_detail3_cont = (LinearLayout) findViewById(R.id.line2_detail3_cont);
		mLine2_detail3 = (LinearLayout) findViewById(R.id.line2_detail3);
		mLine2_detail3_img = (ImageView) findViewById(R.id.line2_detail3_img);
		mLine2_detail3_tv = (TextView) findViewById(R.id.line2_detail3_tv);
		mMLine2_detail4_cont = (LinearLayout) findViewById(R.id.line2_detail4_cont);
		mLine2_detail4 = (LinearLayout) findViewById(R.id.line2_detail4);
		mLine2_detail4_img = (ImageView) findViewById(R.id.line2_detail4_img);
		mLine2_detail4_tv = (TextView) findViewById(R.id.line2_detail4_tv);

		mBtn_bus = (LinearLayout) findViewById(R.id.btn_bus);
		mBtn_charging_car = (LinearLayout) findViewById(R.id.btn_charging_car);
		mBtn_stop_car = (LinearLayout) findViewById(R.id.btn_stop_car);
		mBtn_rent_car = (LinearLayout) findViewById(R.id.btn_rent_car);
		mBtn_scenic = (LinearLayout) findViewById(R.id.btn_scenic);
		mBtn_bicycle = (LinearLayout) findViewById(R.id.btn_bicycle);
		mBtn_hotel = (LinearLayout) findViewById(R.id.btn_hotel);
		mBtn_news = (LinearLayout) findViewById(R.id.btn_news);
	}
	
	private void iniListener(){
		mBtn_bus.setOnClickListener(this);
		mBtn_charging_car.setOnClickListener(this);
		mBtn_stop_car.setOnClickListener(this);
		mBtn_rent_car.setOnClickListener(this);
		mBtn_scenic.setOnClickListener(this);
		mBtn_bicycle.setOnClickListener(this);
		mBtn_hotel.setOnClickListener(this);
		mBtn_news.setOnClickListener(this);
		mLine1_detail1.setOnClickListener(this);
		mLine1_detail2.setOnClickListener(this);
		mLine1_detail3.setOnClickListener(this);
		mLine1_detail4.setOnClickListener(this);
		
		mLine2_detail1.setOnClickListener(this);
		mLine2_detail2.setOnClickListener(this);
		mLine2_detail3.setOnClickListener(this);
		mLine2_detail4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The cast assumes any tag on these views is a String, which is what setDetailCont sets.
		String tag = (String) v.getTag();
		
		// Top-level buttons carry no tag; detail items are tagged with their label.
		if (tag == null) {
			// Reloads the four animations on every top-level tap; nothing is loaded while the host
			// is unset.
			initAnimations();
			switch (id) {
			// Example: when logged in, tapping btn_bus calls jumpOneCard(card_recharge), while
			// btn_stop_car maps to card_transaction and btn_rent_car to card_approve. When logged
			// out, each of these shows the login toast and opens LoginFragment instead.
			case R.id.btn_bus:
				if (Constant.isLoginSuccess()) {
					mFunHomeAct.jumpOneCard(card_recharge);
				} else {
					ToastUtil.getInstance().toast("请先登录");
					CardCommonActivity.callIntent(mFunHomeAct, LoginFragment.class);
				}
				break;
			case R.id.btn_charging_car:
				Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_stop_car:
				if (Constant.isLoginSuccess()) {
					mFunHomeAct.jumpOneCard(card_transaction);
				} else {
					ToastUtil.getInstance().toast("请先登录");
					CardCommonActivity.callIntent(mFunHomeAct, LoginFragment.class);
				}
				break;
			case R.id.btn_rent_car:
				if (Constant.isLoginSuccess()) {
					mFunHomeAct.jumpOneCard(card_approve);
				} else {
					ToastUtil.getInstance().toast("请先登录");
					CardCommonActivity.callIntent(mFunHomeAct, LoginFragment.class);
				}
				break;
			case R.id.btn_scenic:
				Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_bicycle:
				Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_hotel:
				Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				break;
			// Unlike the other login-gated buttons, this one goes through dealOneCardReg, which
			// calls queryOneCardRegState on the host instead of jumpOneCard.
			case R.id.btn_news:
				if (Constant.isLoginSuccess()) {
					dealOneCardReg(card_scan);
				} else {
					ToastUtil.getInstance().toast("请先登录");
					CardCommonActivity.callIntent(mFunHomeAct, LoginFragment.class);
				}
				break;
			default:
				break;
			}
		} else {
			// Every tagged item is gated on login before its label is inspected, including the
			// labels that only show a toast.
			boolean isLoginSuccess = Constant.isLoginSuccess();
			if (!isLoginSuccess) {
				ToastUtil.getInstance().toast("请先登录");
				CardCommonActivity.callIntent(mFunHomeAct, LoginFragment.class);
			} else {
				
				// Tags are compared with ==, by identity, so an item matches only if its tag is
				// the same String object as the field; setDetailCont stores the caller's String as
				// the tag.
				if (tag == bus_line) {
					Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				} else if (tag == bus_tran) {
					Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				} else if (tag == bus_nearby) {
					Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();
				} else if (tag == bus_station) {
					Toast.makeText(mFunHomeAct, "功能正在开发中", Toast.LENGTH_SHORT).show();// 站点查询
				} else if (tag == card_scan || tag == card_recharge || tag == card_approve || tag == card_transaction) {
					if (tag == card_scan) {
						dealOneCardReg(tag);
					} else {
						mFunHomeAct.jumpOneCard(tag);
					}
				}
			}
		}
		
		
	}

	/**
	 * Lets callers start the same path that btn_news uses; the first argument passed here is an
	 * empty string.
	 */
	public void dealOneCardReg(String tag) {
		mFunHomeAct.queryOneCardRegState("", tag);
	}
	
	/**
	 * Expands or collapses a detail row: a repeat click on the same ID toggles the row, a click on
	 * a different ID opens it only if it is GONE, and opening one row closes the other. Collapsing
	 * starts the hide animation first and sets GONE afterwards through mHandler, so the animation
	 * can play before the view leaves the layout.
	 */
	private void showDetailLine(int whichLine, int currentID) {
		switch (whichLine) {
		case LINE1:
			if (currentID == lastClickID) {
				if (mFun_detail_line1.getVisibility() == View.VISIBLE) {
					mFun_detail_line1.startAnimation(mHiddenAction);
					// Message 0 makes detail row 1 and jiao_line1 GONE; fun_line2 plays the up
					// animation at the same time because row 1 is collapsing.
					mHandler.sendEmptyMessageAtTime(0, 400);
					mFun_line2.startAnimation(mupAction);
				} else {
					// fun_line2 plays the down animation while row 1 becomes visible and slides
					// in.
					mFun_line2.startAnimation(mDownAction);
					mFun_detail_line1.setVisibility(View.VISIBLE);
					mFun_detail_line1.startAnimation(mShowAction);
				}
			} else {
				if (mFun_detail_line1.getVisibility() == View.GONE) {
					mFun_line2.startAnimation(mDownAction);
					mFun_detail_line1.setVisibility(View.VISIBLE);
					mFun_detail_line1.startAnimation(mShowAction);
				}
			}
			// Opening row 1 also closes row 2, using message 1 delayed by 500 ms so its hide
			// animation has time to run.
			if (mFun_detail_line2.getVisibility() == View.VISIBLE) {
				mFun_detail_line2.startAnimation(mHiddenAction);
				Message message=mHandler.obtainMessage();
				message.what = 1;
				mHandler.sendMessageDelayed(message, 500);
			}
			break;
		case LINE2:
			if(currentID==lastClickID){
				if (mFun_detail_line2.getVisibility() == View.VISIBLE) {
					mFun_detail_line2.startAnimation(mHiddenAction);
					Message message=mHandler.obtainMessage();
					message.what = 1;
					mHandler.sendMessageDelayed(message, 500);
				}else{
					mFun_detail_line2.setVisibility(View.VISIBLE);
					mFun_detail_line2.startAnimation(mShowAction);
				}
			}else{
				if (mFun_detail_line2.getVisibility() == View.GONE) {
					mFun_detail_line2.setVisibility(View.VISIBLE);
					mFun_detail_line2.startAnimation(mShowAction);
				}
			}
			// Here row 1 is set GONE at once instead of through the Handler, and fun_line2 plays
			// its up animation, as it does whenever row 1 collapses.
			if (mFun_detail_line1.getVisibility() == View.VISIBLE) {
				mFun_detail_line1.startAnimation(mHiddenAction);
				mFun_detail_line1.setVisibility(View.GONE);
				mFun_line2.startAnimation(mupAction);
				jiao_line1.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// Recorded after both branches so the next call can tell a repeat tap from a new one.
		lastClickID = currentID;
	}

	/**
	 * Fills one row's four slots: slot 1 is always set, and slots 2 to 4 are made INVISIBLE,
	 * keeping their layout space, when their title is null, or otherwise shown again and filled.
	 * Each title becomes the slot's tag, which onClick dispatches on; for example, passing
	 * bus_line, bus_nearby, null, null leaves slots 3 and 4 blank and ignores res3 and res4.
	 */
	private void setDetailCont(int whichLine, int res1, String tiStr1,
			int res2, String tiStr2, int res3, String tiStr3, int res4,
			String tiStr4) {
		switch (whichLine) {
		case LINE1:
			mLine1_detail1_img.setImageResource(res1);
			mLine1_detail1_tv.setText(tiStr1);
			mLine1_detail1.setTag(tiStr1);
			if (tiStr2 == null) {
				mLine1_detail2.setVisibility(View.INVISIBLE);
			} else {
				if (mLine1_detail2.getVisibility() == View.INVISIBLE) {
					mLine1_detail2.setVisibility(View.VISIBLE);
				}
				mLine1_detail2_img.setImageResource(res2);
				mLine1_detail2_tv.setText(tiStr2);
				mLine1_detail2.setTag(tiStr2);
			}
			if (tiStr3 == null) {
				mLine1_detail3.setVisibility(View.INVISIBLE);
			} else {
				if (mLine1_detail3.getVisibility() == View.INVISIBLE) {
					mLine1_detail3.setVisibility(View.VISIBLE);
				}
				mLine1_detail3_img.setImageResource(res3);
				mLine1_detail3_tv.setText(tiStr3);
				mLine1_detail3.setTag(tiStr3);
			}
			if (tiStr4 == null) {
				mLine1_detail4.setVisibility(View.INVISIBLE);
			} else {
				if (mLine1_detail4.getVisibility() == View.INVISIBLE) {
					mLine1_detail4.setVisibility(View.VISIBLE);
				}
					mLine1_detail4_img.setImageResource(res4);
					mLine1_detail4_tv.setText(tiStr4);
					mLine1_detail4.setTag(tiStr4);
			}
			break;
		case LINE2:
			mLine2_detail1_img.setImageResource(res1);
			mLine2_detail1_tv.setText(tiStr1);
			mLine2_detail1.setTag(tiStr1);
			if (tiStr2 == null) {
				mLine2_detail2.setVisibility(View.INVISIBLE);
			} else {
				if (mLine2_detail2.getVisibility() == View.INVISIBLE) {
					mLine2_detail2.setVisibility(View.VISIBLE);
				}
					mLine2_detail2_img.setImageResource(res2);
					mLine2_detail2_tv.setText(tiStr2);
					mLine2_detail2.setTag(tiStr2);
			}
			if (tiStr3 == null) {
				mLine2_detail3.setVisibility(View.INVISIBLE);
			} else {
				if (mLine2_detail3.getVisibility() == View.INVISIBLE) {
					mLine2_detail3.setVisibility(View.VISIBLE);
				}
					mLine2_detail3_img.setImageResource(res3);
					mLine2_detail3_tv.setText(tiStr3);
					mLine2_detail3.setTag(tiStr3);
			}
			if (tiStr4 == null) {
				mLine2_detail4.setVisibility(View.INVISIBLE);
			} else {
				if (mLine2_detail4.getVisibility() == View.INVISIBLE) {
					mLine2_detail4.setVisibility(View.VISIBLE);
				}
				mLine2_detail4_img.setImageResource(res4);
				mLine2_detail4_tv.setText(tiStr4);
				mLine2_detail4.setTag(tiStr4);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Loading needs a Context, so this runs only when the host is set; otherwise the fields keep
	 * their previous values, which are null before the first load.
	 */
	private void initAnimations() {
		if (mFunHomeAct!=null) {
			mShowAction = AnimationUtils.loadAnimation(mFunHomeAct, R.anim.push_up_in);
			mHiddenAction = AnimationUtils.loadAnimation(mFunHomeAct, R.anim.push_up_out);
			mupAction = AnimationUtils.loadAnimation(mFunHomeAct, R.anim.up_anim);
			mDownAction = AnimationUtils.loadAnimation(mFunHomeAct, R.anim.down_anim);
		}
	}
	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that builds
	 * the view. It finishes the delayed collapses from showDetailLine: what 0 for row 1, what 1
	 * for row 2, and it ignores other values.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mFun_detail_line1.setVisibility(View.GONE);
				jiao_line1.setVisibility(View.GONE);
				break;
			case 1:
				mFun_detail_line2.setVisibility(View.GONE);
				jiao_line2.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Collapses both detail rows and both pointer rows at once, without animation, and returns
	 * early if the views have not been looked up yet. It leaves lastClickID unchanged, so a later
	 * showDetailLine call with the same ID takes the repeat-click branch, finds the row GONE and
	 * reopens it.
	 */
	public void hideDetailFun(){
		if(mFun_detail_line1 == null || mFun_detail_line2 == null || jiao_line1 == null || jiao_line2 == null){
			return;
		}
		if(mFun_detail_line1.getVisibility() == View.VISIBLE){
			mFun_detail_line1.setVisibility(View.GONE);
		}
		if(mFun_detail_line2.getVisibility() == View.VISIBLE){
			mFun_detail_line2.setVisibility(View.GONE);
		}
		if(jiao_line1.getVisibility() == View.VISIBLE){
			jiao_line1.setVisibility(View.GONE);
		}
		if(jiao_line2.getVisibility() == View.VISIBLE){
			jiao_line2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves the pointer to img: the previously shown pointer is made INVISIBLE, img is made
	 * VISIBLE, and the pointer row for whichLine is shown while the other row's is made GONE.
	 * Example: showJiao(line2_jiao3, LINE2) after a LINE1 call hides the earlier line1 pointer and
	 * jiao_line1, then shows jiao_line2.
	 */
	private void showJiao(ImageView img, int whichLine) {
		if(lastJiao != null && lastJiao.getVisibility() == View.VISIBLE){
			lastJiao.setVisibility(View.INVISIBLE);
		}
		// Only INVISIBLE is turned into VISIBLE, so a pointer that is GONE stays GONE.
		if(img.getVisibility() == View.INVISIBLE){
			img.setVisibility(View.VISIBLE);
		}
		lastJiao = img;
		switch (whichLine) {
		case LINE1:
			if(jiao_line1.getVisibility() == View.GONE){
				jiao_line1.setVisibility(View.VISIBLE);
			}
			if(jiao_line2.getVisibility() == View.VISIBLE){
				jiao_line2.setVisibility(View.GONE);
			}
			break;
		case LINE2:
			if(jiao_line2.getVisibility() == View.GONE){
				jiao_line2.setVisibility(View.VISIBLE);
			}
			if(jiao_line1.getVisibility() == View.VISIBLE){
				jiao_line1.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
