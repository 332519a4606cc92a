/*
 * Shows a date-filtered list of card records of one kind, picked by the type given to callIntent:
 * scan rides, top-ups, refunds, loads or loss reports. initViews sets the title, builds the list
 * and the default date range, then either fetches parameter data with request 9008 or queries
 * records at once; success and failure of 9008 both lead on to recordInfo. recordInfo sends one
 * request whose code and key parameter depend on the type, and requestSuccess picks the matching
 * JSON field, filters by type, sorts newest first and hands the rows to RecordAdapter. Each end of
 * the date range is kept in three forms at once: a request string, a millisecond value for the
 * order check, and the displayed text.
 */
package talrivik.com.rzcard.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.ParamsBean;
import talrivik.com.rzcard.bean.RecordBean;
import talrivik.com.rzcard.bean.RecordCommonBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.ui.ViewControl;
import talrivik.com.rzcard.ui.dataChoose.CustomDatePicker;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/***
 * 虚拟卡、扫码乘车、退款记录的界面
 */
public class RecordActivity extends CardBaseActivity{

    private RecyclerView mRecyclerView;
    private RecordAdapter mRecordAdapter;

    /**
     * Set by onClick just before the picker opens and read in the picker callback to decide
     * whether a chosen date updates the start fields or the end fields.
     */
    private boolean isFrom = true;                               // 判断是开始时间还是结束时间被选中
    private TextView fromDataTv, toDataTv;
    private CustomDatePicker customDatePicker;                  // 自定义日期选择器
    /**
     * Both in yyyyMMdd form and sent as Start_date and End_date by recordInfo.
     */
    private String mStartTime, mEndTime;                        // 开始和结束时间
    /**
     * Millisecond values used only for the start-after-end check on the query button; they are not
     * derived from mStartTime and mEndTime, so every change of a date must update both.
     */
    private long startL, endL;                                  // 判断开始结束时间大小
    /**
     * Stays empty when no extras are passed, and becomes null when extras exist but lack
     * ACCOUNT_ID; recordInfo sends it as id_vaccount or Card_FaceNumber depending on the type.
     */
    private String mAccountId = "";                             // 账户ID或卡面号

    /**
     * Stays -1 unless the type is TRANS_RECORD_TYPE; recordInfo sends a top-up query only for
     * VR_CARD or ENTITY_CARD, so any other value sends no request.
     */
    private int mCardKind = -1;                                 // 卡类型，1：虚拟卡  2：实体卡

    /**
     * Values passed to callIntent as type; the same value goes to RecordAdapter and decides how
     * each row is laid out.
     */
    public static final int SCANNER_RECORD_TYPE = 1;           // 扫码乘车
    public static final int TRANS_RECORD_TYPE = 2;             // 充值记录
    public static final int REFUND_RECORD_TYPE = 3;            // 退款记录
    public static final int LOAD_RECORD_TYPE = 4;              // 圈存记录
    public static final int LOSS_RECORD_TYPE = 5;              // 挂失记录

    public static final int ENTITY_CARD = 2;                   // 实体卡
    public static final int VR_CARD = 1;                       // 虚拟卡

    public static final String ACCOUNT_ID = "account_id";
    public static final String CARD_KIND = "card_kind";

    /**
     * Static, so it is shared by every RecordActivity and holds whichever type callIntent set
     * last; it is not carried in the intent.
     */
    private static int sType = -1;                              // 根据类型选择不同的展示
    /**
     * Kept across screens; once the 9008 response fills it, later openings skip that request and
     * query records straight away.
     */
    public static ParamsBean sParamsBean;                       // 参数信息

    /**
     * This screen must be opened through here, because the type travels only through sType; extras
     * should carry ACCOUNT_ID and, for top-up records, CARD_KIND.
     */
    public static void callIntent(Context context, Bundle extras, int type) {
        sType = type;
        Intent intent = new Intent(context, RecordActivity.class);
        if(extras != null){
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
        Bundle extras = getIntent().getExtras();

        if(sType == SCANNER_RECORD_TYPE){
            initHeadLay("\u626b\u7801\u4e58\u8f66\u8bb0\u5f55");
        } else if(sType == TRANS_RECORD_TYPE){
            // Top-up records need non-null extras holding CARD_KIND; the value picks the title and
            // whether recordInfo sends the 9013 request.
            mCardKind = extras.getInt(CARD_KIND);
            if(ENTITY_CARD == mCardKind){
                initHeadLay("\u5b9e\u4f53\u5361\u5145\u503c\u8bb0\u5f55");
            } else{
                initHeadLay("\u865a\u62df\u5361\u5145\u503c\u8bb0\u5f55");
            }
        } else if(sType == REFUND_RECORD_TYPE){
            initHeadLay("\u9000\u6b3e\u8bb0\u5f55");
        } else if(sType == LOAD_RECORD_TYPE){
            initHeadLay("\u5145\u503c\u5708\u5b58\u8bb0\u5f55");
        }  else if(sType == LOSS_RECORD_TYPE){
            initHeadLay("\u6302\u5931\u8bb0\u5f55");
        }

        if(extras != null){
            mAccountId = extras.getString(ACCOUNT_ID);
        }

        fromDataTv = (TextView)findViewById(R.id.from_data_tv);
        toDataTv = (TextView)findViewById(R.id.to_data_tv);
        findViewById(R.id.query_data_Btn).setOnClickListener(this);

        // Routes taps on both date fields to onClick, alongside the query button wired just above.
        ViewControl.addClick(this, fromDataTv, toDataTv);

        mRecyclerView = initRecyclerLayout();
        mRecordAdapter = new RecordAdapter(this, sType);
        mRecyclerView.setAdapter(mRecordAdapter);

        // Must run before any request, because recordInfo reads mStartTime and mEndTime, which
        // this fills with the default range.
        initDatePicker();

        // 参数未获取时先请求参数，再查询记录
        if(sParamsBean == null){
            // The record query waits for this response: requestSuccess and requestFail both call
            // recordInfo when tag 9008 comes back.
            requestData(9008, new RequestParams.Builder().build(), ParamsBean.class);
        } else{
            recordInfo();
        }
    }

    @Override
    protected void initVariables() {

    }

    private void recordInfo(){
        // Clears the current rows first so old results do not stay on screen while the new request
        // is pending or when it returns nothing.
        mRecordAdapter.setData(null);

        // Every request carries the current start and end dates; each branch below adds its own
        // key field and request code.
        RequestParams.Builder builder = new RequestParams.Builder().putParam("Start_date", mStartTime).putParam("End_date", mEndTime);
        if(sType == TRANS_RECORD_TYPE){
            // Both card kinds send the same 9013 request with the login phone number; only the
            // Card_kind value differs.
            if(mCardKind == ENTITY_CARD){ // 实体卡
                String tel = Constant.getLoginName();

                RequestParams params = builder
                        .putParam("tel_number", tel)// 登录手机号
                        .putParam("Card_kind", mCardKind)
                        .build();
                requestData(9013, params, RecordBean.class);
            } else if(mCardKind == VR_CARD){ // 虚拟卡
                String tel = Constant.getLoginName();
                RequestParams params = builder
                        .putParam("tel_number", tel)// 登录手机号
                        .putParam("Card_kind", mCardKind)
                        .build();
                requestData(9013, params, RecordBean.class);
            }
        }
        else if(sType == SCANNER_RECORD_TYPE){
            // Scan-ride and refund queries key on the virtual account, load and loss queries on
            // the card face number, all taken from mAccountId.
            RequestParams params = builder
                    .putParam("id_vaccount", mAccountId)
                    .build();
            requestData(9004, params, RecordBean.class);
        } else if(sType == REFUND_RECORD_TYPE){
            RequestParams params = builder
                    .putParam("id_vaccount", mAccountId)
                    .build();
            requestData(9009, params, RecordBean.class);
        } else if(sType == LOAD_RECORD_TYPE){
            RequestParams params = builder
                    .putParam("Card_FaceNumber", mAccountId)
                    .build();
            requestData(9010, params, RecordBean.class);
        }  else if(sType == LOSS_RECORD_TYPE){
            RequestParams params = builder
                    .putParam("Card_FaceNumber", mAccountId)
                    .build();
            requestData(9017, params, RecordBean.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.from_data_tv:
                // The picker opens on the date currently shown in the field, so the user starts
                // from the previous choice.
                isFrom = true;
                customDatePicker.show(fromDataTv.getText().toString());
                break;
            case R.id.to_data_tv:
                isFrom = false;
                customDatePicker.show(toDataTv.getText().toString());
                break;
            case R.id.query_data_Btn:
                if(TextUtils.equals(mStartTime, mEndTime)){
                }
                // Compares the millisecond values, not the yyyyMMdd strings, so the order check
                // uses whatever moment the picker or the defaults stored.
                if (startL > endL) {
                    ToastUtil.getInstance().toast("\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4\uff01");
                } else {
                    recordInfo();
                }
                break;
        }
    }

    /**
     * 设置默认时间
     */
    private void initDatePicker() {
        // Each default date is formatted twice: as yyyyMMdd for requests and as yyyy-MM-dd for the
        // two text fields.
        long nowMillis = System.currentTimeMillis();
        mEndTime = DateUtils.formatData(nowMillis, "yyyyMMdd");
        mStartTime = DateUtils.changeDay(nowMillis, -1, "yyyyMMdd");
        String endTime = DateUtils.formatData(nowMillis, "yyyy-MM-dd");
        String startTime = DateUtils.changeDay(nowMillis, -1, "yyyy-MM-dd");
        toDataTv.setText(endTime);
        fromDataTv.setText(startTime);
        endL = nowMillis;
        startL = DateUtils.getLongTime(mStartTime, "yyyyMMdd");
        String now = DateUtils.formatData(nowMillis, "yyyy-MM-dd HH:mm");
        // The callback receives the picked moment as mtime and updates the request string, the
        // comparison value and the shown text for one end of the range; the picker allows a fixed
        // earliest moment up to the time it was built.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time, long mtime) { // 回调接口，获得选中的时间
                if (isFrom) {
                    mStartTime = DateUtils.formatData(mtime, "yyyyMMdd");
                    startL = mtime;
                    fromDataTv.setText(DateUtils.formatData(mtime, "yyyy-MM-dd"));
                } else {
                    mEndTime = DateUtils.formatData(mtime, "yyyyMMdd");
                    endL = mtime;
                    toDataTv.setText(DateUtils.formatData(mtime, "yyyy-MM-dd"));
                }

            }
        }, "2010-01-01 00:00", now); // 可选范围：2010-01-01 至当前时间
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // The parameter response is handled before super and returns early, so it never reaches
        // the record parsing below.
        if(baseBean.getRequestTag() == 9008){
            sParamsBean = (ParamsBean) baseBean;
            recordInfo();
            return;
        }

        // From here on the response is treated as a RecordBean; the request tag decides which of
        // its JSON fields holds the rows.
        super.requestSuccess(baseBean, config);

        RecordBean recordBean = (RecordBean) baseBean;

        String recordsJson = "";
        if(baseBean.getRequestTag() == 9013){
            recordsJson = recordBean.getRecharge_record();
        } else if(baseBean.getRequestTag() == 9004){
            recordsJson = recordBean.getTrans_record();
        } else if(baseBean.getRequestTag() == 9009){
            recordsJson = recordBean.getRefund_record();
        } else if(baseBean.getRequestTag() == 9010){
            recordsJson = recordBean.getRecord();
        } else if(baseBean.getRequestTag() == 9017){
            recordsJson = recordBean.getLost_record();
        }

        // recordList is the parsed array and recordDatas the filtered copy; either one staying
        // null or ending empty leads to the no-records toast below.
        List<RecordCommonBean> recordList = null;
        List<RecordCommonBean> recordDatas = null;
        if(recordBean != null && !TextUtils.isEmpty(recordsJson)){

            recordList = JsonUtil.parseArray(recordsJson, RecordCommonBean.class);

            if(recordList != null){
                recordDatas = new ArrayList<>();

                for(int i=0;i<recordList.size();i++){
                    // Refund and loss records are all kept; every other type drops rows by amount.
                    if(baseBean.getRequestTag() == 9009){
                        recordDatas.add(recordList.get(i));
                    } else if(baseBean.getRequestTag() == 9017){

                        recordDatas.add(recordList.get(i));
                    }
                    else{

                        // An amount that cannot be parsed becomes -999 and is dropped along with
                        // zero and negative values; for example "150" is kept, while "0" or "abc"
                        // is not.
                        int amount = NumberUtils.parseInt(recordList.get(i).getTrans_amount(), -999);

                        if(amount > 0){ // 去掉金额不大于0的记录
                            recordDatas.add(recordList.get(i));
                        }
                    }
                }

                Collections.sort(recordDatas, new RecordComparator());
                mRecordAdapter.setData(recordDatas);
            }
        }

        // Shows a toast when the field was empty, failed to parse, held no rows, or when filtering
        // removed them all; the list itself was already cleared by recordInfo.
        if(recordList == null || recordList.size() == 0 || recordDatas == null || recordDatas.size() == 0){
            ToastUtil.getInstance().toast("\u6682\u65e0\u76f8\u5173\u8bb0\u5f55");
        }


    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        // A failed parameter request still goes on to the record query, and sParamsBean stays null
        // so the next opening asks again.
        if(baseBean.getRequestTag() == 9008){
            recordInfo();
            return;
        }
        super.requestFail(baseBean, config);
    }
}
