/*
 * Lists the user's orders in a pull-down list with paging. Two filters feed the query: the date
 * tabs set date to 0 or 1, and a type bar sets type to 0, 1 or 2. The type bar drops down over a
 * shelter view when the header title is tapped. Each request first calls initCondition, which
 * writes uid, type and date into pdata, and then posts to "orderList" with the OrderBuyListUtils
 * handler. QueryStatus is set to 0 for a filter change, 2 for a refresh and 1 for a next page.
 * Tapping a row opens the bid or the regular order detail, and a RESULT_OK from the bid screen
 * reloads the list.
 */
package cn.renlero.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.order.utils.OrderBuyListUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class OrderBuyListActivity extends PullDownActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{
    
    private CommonUtils comUtils = null;
    private OrderBuyListUtils orderBuyUtils = null;
    private String URL = "method=orderList";
    
    private ImageView backBtnV;
    private TextView headerTitleV;
    private TextView rightBtnV;
    private ImageView rightImgV;
    private View rightImgBtnV;
    
    private RadioGroup tabRadioGroup;
    private RadioButton tabLeftBtn;
    private RadioButton tabRightBtn;
    
    private RadioGroup viewTabRadioGroupTop;
    private RadioButton tabTopBtn1;
    private RadioButton tabTopBtn2;
    private RadioButton tabTopBtn3;    
    private View viewShelter; 
          
    private Animation animTopin;
    private Animation animTopout;
    
    /**
     * Set by the type bar (0, 1 or 2) and sent as the "type" string by initCondition.
     */
    private int type = 0; //查询类型
    /**
     * Set by the date tabs (0 for the left tab, 1 for the right one) and sent as the "date" string
     * by initCondition.
     */
    private int date = 0; //查询日期
    
    /**
     * Each date tab records its value and then reloads through OnTabChanged, which clears the list
     * and restarts from page 0 with the new date.
     */
    private RadioGroup.OnCheckedChangeListener dateRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch(checkedId) {
            
            case R.id.tabLeftBtn:
                date = 0;
                OnTabChanged();
                clearAllView();
                break;
            case R.id.tabRightBtn:
                date = 1;
                OnTabChanged();
                clearAllView();
                break;
            }
        }
    };
    /**
     * Each type button records 0, 1 or 2 and reloads through OnTabChanged, which also hides the
     * type bar and the shelter.
     */
    private RadioGroup.OnCheckedChangeListener typeRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch(checkedId) {
            
            case R.id.tabTopBtn1:
                type = 0;
                OnTabChanged();
                break;
            case R.id.tabTopBtn2:
                type = 1;
                OnTabChanged();
                break;
            case R.id.tabTopBtn3:
                type = 2;
                OnTabChanged();
                break;
            }
        }
    };
    /**
     * Toggles the type bar. A visible shelter means the bar is open, so the tap closes both;
     * otherwise the shelter and the bar are shown and the bar slides in with animTopin.
     */
    private View.OnClickListener headerTitleVOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // isShown is true only when the view and all of its ancestors are visible.
                    if(viewShelter.isShown()){
                        clearAllView();
                    } else {    
                        viewShelter.setVisibility(View.VISIBLE);
                        viewTabRadioGroupTop.setVisibility(View.VISIBLE);
                        viewTabRadioGroupTop.startAnimation(animTopin);
                    }
                }
            });
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_buy_list);
        comUtils = new CommonUtils(OrderBuyListActivity.this ,null);
        orderBuyUtils = new OrderBuyListUtils(comUtils, OrderBuyListActivity.this);
            
        backBtnV = (ImageView)findViewById(R.id.backBtnV);
        headerTitleV = (TextView)findViewById(R.id.headerTitleV);
        headerTitleV.setText("全部订单");
        headerTitleV.setOnClickListener(headerTitleVOnClickListener);
        rightBtnV = (TextView)findViewById(R.id.rightBtnV);
        rightBtnV.setText("");       
        rightImgV = (ImageView)findViewById(R.id.rightImgV);
        rightImgBtnV = findViewById(R.id.rightImgBtnV);
        rightImgBtnV.setVisibility(View.GONE);
        backBtnV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: when the type bar is open, back only closes it, and a
                // second press finishes the activity.
                if(viewShelter.isShown()){
                    clearAllView();
                }else{
                    OrderBuyListActivity.this.finish();
                }
            }
        });
        CommonUtils.onTouchChangeBackgroud(backBtnV);
          
        tabRadioGroup = (RadioGroup)findViewById(R.id.tabRadioGroup);
        viewTabRadioGroupTop = (RadioGroup)findViewById(R.id.viewTabRadioGroupTop);
        tabLeftBtn = (RadioButton)findViewById(R.id.tabLeftBtn);
        tabRightBtn = (RadioButton)findViewById(R.id.tabRightBtn);
        tabTopBtn1 = (RadioButton)findViewById(R.id.tabTopBtn1);
        tabTopBtn2 = (RadioButton)findViewById(R.id.tabTopBtn2);
        tabTopBtn3 = (RadioButton)findViewById(R.id.tabTopBtn3);
        tabRadioGroup.setOnCheckedChangeListener(dateRadioGroupOnCheckedChangeListener);
        viewTabRadioGroupTop.setOnCheckedChangeListener(typeRadioGroupOnCheckedChangeListener);
          
        viewShelter = findViewById(R.id.viewShelter);
        // Tapping the dimmed area outside the type bar closes it without changing any filter.
        viewShelter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllView();
            }
        });
        
        // Both animations are loaded once here and reused every time the bar opens.
        animTopin = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_in);
        animTopout = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_top_out);
        
        mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null); //去掉listView自带分割线
        
        // The adapter is backed by dataMapList, and rows are drawn through
        // orderBuyUtils.adapterhandler. Clearing that list and calling notifyDataSetChanged is how
        // the other methods empty the screen.
        myAdapter = new AdapterUtils(this ,dataMapList ,orderBuyUtils.adapterhandler);
        mListView.setAdapter(myAdapter);
        mPullDownView.enableAutoFetchMore(true, 1);//设置到底部是否自动加载及当剩余几项时开始加载
        mPullDownView.setShowFooter();
        mPullDownView.setShowHeader();
        
        // initCondition must run before the post so that pdata already carries uid, type and date;
        // this first load uses type 0 and date 0.
        initCondition(); //初始化查询条件
        HttpClientUtils.post(URL, pdata, comUtils ,false, orderBuyUtils.jsonResultHandler);
    }
    
    /**
     * 初始化查询条件参数
     */
    @Override
    public void initCondition(){
        // The parent sets its conditions first, then these three keys are written over pdata.
        // setProperty replaces any earlier value, so repeated calls don't pile up entries.
        super.initCondition();
        pdata.setProperty("uid", UserInfo.uid);
        pdata.setProperty("type", String.valueOf(type));
        pdata.setProperty("date", String.valueOf(date));
    }

    /**
     * 当切换tab时
     */
    public void OnTabChanged(){
        // The order of steps matters: the old rows are dropped and pageNo is reset to 0 before
        // initCondition rebuilds pdata. For example, switching from the left date tab to the right
        // one empties the list and asks for the first page again with date=1.
        clearAllView();
        dataMapList.clear();
        myAdapter.notifyDataSetChanged();
        pageNo = 0;
        initCondition(); 
        QueryStatus = 0;
        // The footer shows a searching message while the new query runs.
        mPullDownView.notifyDidMore("正在查询，请稍等...");
        HttpClientUtils.post(URL, pdata, comUtils ,false, orderBuyUtils.jsonResultHandler);
    }
    
    /**
     * 隐藏遮罩层和类型选择栏
     */
    private void clearAllView(){
        // Hiding goes through mUIHandler, like showing in headerTitleVOnClickListener, so the show
        // and hide steps are queued on the same handler in the order they were requested.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                viewShelter.setVisibility(View.GONE);
                viewTabRadioGroupTop.setVisibility(View.GONE);
            }
        });
    }
    @Override // 下拉头部回调
    public void onRefresh() {
        // Clears any footer message, such as the no-more-data text, before the reload.
        mPullDownView.notifyDidMore("");
        // The reload runs after 1000 ms, then does the same reset as OnTabChanged but marks the
        // query with QueryStatus 2.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataMapList.clear();
                myAdapter.notifyDataSetChanged();
                pageNo = 0;
                initCondition(); 
                QueryStatus = 2;
                HttpClientUtils.post(URL, pdata, comUtils ,false, orderBuyUtils.jsonResultHandler);
            }
        }, 1000);
    }
    @Override // 底部下拉回调
    public void onMore() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // When no further page exists, only the footer message changes and no request is
                // sent.
                if (!hasNextPage)   mPullDownView.notifyDidMore("没有要加载的数据了");    
                else{
                    initCondition(); 
                    // QueryStatus 1 marks an append: dataMapList and pageNo are left as they are,
                    // unlike in refresh or tab changes.
                    QueryStatus = 1;
                    HttpClientUtils.post(URL, pdata, comUtils ,false, orderBuyUtils.jsonResultHandler);
                }
            }
        });
    }
    @Override // listView项点击回调
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            // Positions are offset by one from dataMapList. A position of 0 gives index -1, which
            // throws and is caught below, so that row does nothing.
            Map<String, String> map = dataMapList.get(position-1);
            Intent intent = null;
            // Rows with extension_code "bid_order" open the bid detail with request code 101 so
            // that its result can refresh this list. All other rows open the regular detail, and
            // no result is expected from it.
            if(map.get("extension_code").equals("bid_order")){
                intent = new Intent(getBaseContext() ,OrderBuySpecialActivity.class);
                intent.putExtra("oid" ,map.get("order_sn"));
                startActivityForResult(intent ,101);
            }else{
                intent = new Intent(getBaseContext() ,OrderBuyCommonActivity.class);
                intent.putExtra("oid" ,map.get("order_sn"));
                startActivity(intent);
            }
        }catch(Exception e){e.printStackTrace();}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("requestCode", requestCode +"");
        Log.d("resultCode", resultCode +"");
        // The list reloads only for request 101 with RESULT_OK, which OrderBuySpecialActivity sets
        // after a quote is confirmed. Cancelled or other results leave the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 101: // 竞价订单详情界面通知列表数据需要更新
                Log.d("OnTabChanged", "OnTabChanged...");
                OnTabChanged();
                break;
            }
        }
    }
        
    @Override
    public void onBackPressed() {
        // When the type bar is open, back closes it instead of leaving the screen.
        if(viewShelter.isShown()){
            clearAllView();
        }else{
            super.onBackPressed();
        }
    }    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause for Umeng session tracking.
        MobclickAgent.onResume(this);
    }        
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
