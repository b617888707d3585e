/*
 * Shows a bid order's details and the quotes offered on it. onCreate reads the "oid" extra and
 * binds the header, the public detail views and the two containers. It then posts uid and oid to
 * "orderaInfo2", and the reply goes to the handler of OrderBuySpecialUtils, which is built with
 * this activity. addView appends one quote row to containerV on each call, and the row's
 * right-hand button posts uid, oid and that quote's doid to "orderaSet". When that request returns
 * response code 1, the activity sets RESULT_OK and finishes, which makes OrderBuyListActivity
 * reload its list.
 */
package cn.renlero.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.order.utils.OrderBuySpecialUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.FenAndYuan;

import java.util.Properties;

import org.json.JSONObject;

public class OrderBuySpecialActivity extends InstrumentedActivity  {
    
    
    public CommonUtils comUtils = null;
    private OrderBuySpecialUtils orderBuySpecialUtils = null;
    private String URL = "method=orderaInfo2";
    /**
     * Taken from the "oid" extra and sent both in the detail request and in every quote
     * confirmation.
     */
    private String order_sn = "";
    
    private ImageView backBtnV;
    private TextView headerTitleV;
    private TextView rightBtnV;
    private ImageView rightImgV;
    private View rightImgBtnV;

    public TextView order_snV;
    public ImageView logoV;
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
    
    public LinearLayout containerWaitsureGifV;
    public LinearLayout containerV;
    
    public TextView actV;

    
    /**
     * These row fields are overwritten on each addView call, so they refer only to the most
     * recently added row. Click handling doesn't rely on them.
     */
    private View itemView = null;
    private TextView dealerV=null;
    private TextView priceV=null;
    private TextView markV=null;
    private ImageView dealerLogoV=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_buy_special);
        comUtils = new CommonUtils(OrderBuySpecialActivity.this ,null);
        // comUtils must be built first because OrderBuySpecialUtils receives it.
        orderBuySpecialUtils = new OrderBuySpecialUtils(comUtils ,OrderBuySpecialActivity.this);
        
        // 获取页面传递信息
        order_sn = CommonUtils.getExtra(getIntent() ,"oid");
            
        // 头部布局
        backBtnV = (ImageView)findViewById(R.id.backBtnV);
        headerTitleV = (TextView)findViewById(R.id.headerTitleV);
        headerTitleV.setText("竞价订单详情");
        rightBtnV = (TextView)findViewById(R.id.rightBtnV);
        rightBtnV.setText("");       
        rightImgV = (ImageView)findViewById(R.id.rightImgV);
        rightImgBtnV = findViewById(R.id.rightImgBtnV);
        rightImgBtnV.setVisibility(View.GONE);
        backBtnV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderBuySpecialActivity.this.finish();
            }
        });
        CommonUtils.onTouchChangeBackgroud(backBtnV);
        
        order_snV = (TextView)findViewById(R.id.order_snV);
        logoV = (ImageView)findViewById(R.id.logoV);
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
        actV = (TextView)findViewById(R.id.actV);
        
        containerWaitsureGifV = (LinearLayout)findViewById(R.id.containerWaitsureGifV);
        containerV = (LinearLayout)findViewById(R.id.containerV);
        
        Properties pdata = new Properties();
        pdata.put("uid" ,UserInfo.uid);
        pdata.put("oid" ,order_sn); 
        // The detail reply is passed to orderBuySpecialUtils.jsonResultHandler for handling.
        HttpClientUtils.post(URL, pdata, comUtils ,true, orderBuySpecialUtils.jsonResultHandler);
    }
    
    /**
     * 动态添加布局
     * @param dealer
     * @param price
     * @param mark
     * @param type
     * @param doid 
     */
    public void addView(String dealer ,String price ,String mark ,String type ,final String doid){
        // The row is inflated without a parent, so its root layout_ attributes are not applied;
        // containerV.addView gives it the container's default parameters instead.
        itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_order_buy_special_mer_item ,null);
        dealerV = (TextView)itemView.findViewById(R.id.dealerV);
        priceV = (TextView)itemView.findViewById(R.id.priceV);
        markV = (TextView)itemView.findViewById(R.id.markV);
        dealerLogoV = (ImageView)itemView.findViewById(R.id.dealerLogoV);
        
        dealerV.setText(dealer);
        priceV.setText("报价"+FenAndYuan.yuan2Wan(price)+"元");
        markV.setText(mark);
        // The match is exact and case-sensitive: only "4S" gets the dealer_4s badge, and any other
        // value, empty included, gets dealer_all. A null type throws here.
        if(type.equals("4S")){
            dealerLogoV.setBackgroundResource(R.drawable.dealer_4s);
        }else{
            dealerLogoV.setBackgroundResource(R.drawable.dealer_all);
        }
        
        LinearLayout rightVBtn = (LinearLayout)itemView.findViewById(R.id.rightV);
        // doid is a final parameter captured by this listener, so each row confirms its own quote
        // even after later rows replace the itemView fields.
        rightVBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Properties is built on each click. As in onCreate, a null uid, oid or doid
                // would make put throw.
                Properties pdata = new Properties();
                pdata.put("uid" ,UserInfo.uid);
                pdata.put("oid" ,order_sn);
                pdata.put("doid" ,doid); 
                HttpClientUtils.post("method=orderaSet" ,pdata, comUtils ,true, new HttpClientUtils.JsonResultHandler(){
                    @Override
                    public void success(JSONObject jsonObj, int responseCode, String responseComment ,int addPoint){
                        // Any code other than 1 shows the server's comment and keeps the screen
                        // open so another quote can be chosen.
                        if(responseCode != 1){
                            comUtils.showLong(responseComment);
                        }else{
                            comUtils.showLong("确认成功，此订单已转为普通订单");
                            // setResult must come before finish so that
                            // OrderBuyListActivity.onActivityResult receives RESULT_OK for request
                            // 101 and reloads.
                            OrderBuySpecialActivity.this.setResult(RESULT_OK);
                            OrderBuySpecialActivity.this.finish();
                        }
                    }
                });
            }
        });
        
        // Rows are appended in call order, and this method never removes earlier rows.
        containerV.addView(itemView);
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
