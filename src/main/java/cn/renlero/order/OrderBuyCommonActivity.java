/*
 * Shows the detail screen for one regular order. onCreate reads the order id passed under the
 * "oid" extra and binds the header and the public detail views. It then posts uid and oid to the
 * "orderaInfo1" method, and the reply goes to the result handler of OrderBuyCommonUtils, which is
 * built with this activity. Tapping dtousuV passes its trimmed text to comUtils.call. onResume and
 * onPause report the screen to Umeng analytics.
 */
package cn.renlero.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.order.utils.OrderBuyCommonUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

public class OrderBuyCommonActivity extends InstrumentedActivity implements View.OnClickListener {
        
    public CommonUtils comUtils = null;
    private OrderBuyCommonUtils orderBuyCommonUtils = null;
    /**
     * Holds only a method parameter, not a full address; it is the first argument of
     * HttpClientUtils.post.
     */
    private String URL = "method=orderaInfo1";
    /**
     * Filled from the "oid" extra in onCreate and sent back as the oid parameter of the detail
     * request.
     */
    private String order_sn = "";
        
    private ImageView backBtnV;
    private TextView headerTitleV;
    private TextView rightBtnV;
    private ImageView rightImgV;
    private View rightImgBtnV;
        
    public ImageView logoV;
    public TextView statusV;
    public TextView order_snV;
    public TextView nameV;
    public TextView colorV;
    public TextView price1V;
    public TextView integralV;
    public TextView price2V;
    public TextView numV;
    public TextView ctelV;
    public TextView create_timeV;
    public TextView hopedateV;
    public TextView city1V;
    public TextView city2V;
    public TextView demandV;
    
    public LinearLayout salesLayout;
    public TextView dealerV;
    public TextView daddressV;
    public TextView timesV;
    public TextView dtousuV;
    public TextView replyV;
    public TextView salesV;
    public TextView dtelV;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_buy_common);
        // comUtils must exist before the next line, because OrderBuyCommonUtils takes it as a
        // constructor argument.
        comUtils = new CommonUtils(OrderBuyCommonActivity.this ,null);
        orderBuyCommonUtils = new OrderBuyCommonUtils(comUtils, OrderBuyCommonActivity.this);
        
        // 获取页面传递信息
        order_sn = CommonUtils.getExtra(getIntent() ,"oid");        
        // 头部布局
        backBtnV = (ImageView)findViewById(R.id.backBtnV);
        headerTitleV = (TextView)findViewById(R.id.headerTitleV);
        headerTitleV.setText("普通订单详情");
        rightBtnV = (TextView)findViewById(R.id.rightBtnV);
        rightBtnV.setText("");       
        rightImgV = (ImageView)findViewById(R.id.rightImgV);
        rightImgBtnV = findViewById(R.id.rightImgBtnV);
        // The right-hand image button is hidden and rightBtnV is blanked, so the header shows only
        // the back button and the title.
        rightImgBtnV.setVisibility(View.GONE);
        backBtnV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is all the back button does; this screen returns no result
                // to its caller.
                OrderBuyCommonActivity.this.finish();
            }
        });
        CommonUtils.onTouchChangeBackgroud(backBtnV);
        
        logoV = (ImageView)findViewById(R.id.logoV);
        statusV = (TextView)findViewById(R.id.statusV);
        order_snV = (TextView)findViewById(R.id.order_snV);
        nameV = (TextView)findViewById(R.id.nameV);
        colorV = (TextView)findViewById(R.id.colorV);
        price1V = (TextView)findViewById(R.id.price1V);
        integralV = (TextView)findViewById(R.id.integralV);
        price2V = (TextView)findViewById(R.id.price2V);
        numV = (TextView)findViewById(R.id.numV);
        ctelV = (TextView)findViewById(R.id.ctelV);
        create_timeV = (TextView)findViewById(R.id.create_timeV);
        hopedateV = (TextView)findViewById(R.id.hopedateV);
        city1V = (TextView)findViewById(R.id.city1V);
        city2V = (TextView)findViewById(R.id.city2V);
        demandV = (TextView)findViewById(R.id.demandV);
        
        dealerV = (TextView)findViewById(R.id.dealerV);
        daddressV = (TextView)findViewById(R.id.daddressV);
        timesV = (TextView)findViewById(R.id.timesV);
        dtousuV = (TextView)findViewById(R.id.dtousuV);
        replyV = (TextView)findViewById(R.id.replyV);
        salesLayout = (LinearLayout)findViewById(R.id.salesLayout);
        salesV = (TextView)findViewById(R.id.salesV);
        dtelV = (TextView)findViewById(R.id.dtelV);
        
        // dtousuV is the only view given this activity as its listener, so onClick only has to
        // handle that id.
        dtousuV.setOnClickListener(this);
        
        // Both values must be non-null: Properties extends Hashtable, whose put throws
        // NullPointerException on a null value.
        Properties pdata = new Properties();
        pdata.put("uid" ,UserInfo.uid);
        pdata.put("oid" ,order_sn); 
        // The reply is handled by orderBuyCommonUtils.jsonResultHandler; this activity does no
        // parsing of its own.
        HttpClientUtils.post(URL, pdata, comUtils ,true, orderBuyCommonUtils.jsonResultHandler);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause so Umeng can measure the time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.dtousuV:
                // The text is trimmed first, so spaces around the shown value are not passed to
                // comUtils.call.
                comUtils.call(null ,dtousuV.getText().toString().trim());
                break;
        }
    }
}
