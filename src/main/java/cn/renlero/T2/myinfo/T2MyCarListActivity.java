/*
 * Shows the signed-in user's cars in a pull-to-refresh list that loads more as the user scrolls.
 * PullDownActivity supplies the list state: mPullDownView, mListView, myAdapter, dataMapList,
 * pageNo, QueryStatus and hasNextPage. The adapter is built over dataMapList with a handler from
 * T2MyCarListUtils, which also takes the success response. Every onResume runs onRefresh, which
 * clears the list and reloads from page 0, so a car added in T2MyCarDetailActivity appears on
 * return. Tapping a row opens T2CarListDetailActivity with that row's brand.
 */
package cn.renlero.T2.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.T2.index.basePriceQueryCar.T2CarListDetailActivity;
import cn.renlero.T2.myinfo.utils.T2MyCarListUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.midenix.pulldown.PullDownActivity;
import com.midenix.pulldown.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class T2MyCarListActivity extends PullDownActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageView back;

    private TextView title;
    private TextView right_tv;

    private CommonUtils comUtils;
    /**
     * This is created in initView, which must run before the adapter is built, because the adapter
     * takes its adapterhandler.
     */
    private T2MyCarListUtils t2MyCarListUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t2_mycar_list);

        // 页面title处理
        initView();

        // 控件PullDownView
        mPullDownView = (PullDownView)findViewById(R.id.pullDownView);
        mPullDownView.setOnPullDownListener(this);

        // 支持拖动刷新功能的列表
        mListView = mPullDownView.getListView();
        mListView.setOnItemClickListener(this);
        // 去掉分割线
        mListView.setDivider(null);

        // 为列表初始化预置数据
        myAdapter = new AdapterUtils(this, dataMapList, t2MyCarListUtils.adapterhandler);
        mListView.setAdapter(myAdapter);
        // 开启自动加载更多
        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.setShowFooter();
        mPullDownView.setShowHeader();
    }

    private void initView() {
        comUtils = new CommonUtils(this, null);
        t2MyCarListUtils = new T2MyCarListUtils(comUtils, this);

        back = (ImageView)findViewById(R.id.back_iv);
        back.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.title_tv);
        title.setText("我的爱车");
        right_tv = (TextView)findViewById(R.id.right_tv);
        right_tv.setText("添加");

        back.setOnClickListener(this);
        right_tv.setOnClickListener(this);
    }

    /**
     * Posts a waiting message and marks the view incomplete before sending. onMore checks
     * isComplete, so no second load starts while this one is pending.
     */
    public void executeVolley() {
        mPullDownView.notifyDidMore("正在查询，请稍等...");
        mPullDownView.setIsComplete(false);

        // ======================新建请求开始======================
        final Request<String> stringRequestByGet = new StringRequest(Request.Method.GET, VolleyUtils1.getAbsoluteUrl("user/car-owners"), t2MyCarListUtils.jsonHandlerBrandByVolley,
            (new VolleyUtils1(comUtils, mPullDownView)).errorListener) {// ERROR方法

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {// 添加header值
                    // The current T2_token is written into the shared static header map each time
                    // Volley asks for headers, so the token in use at send time is the one sent.
                    VolleyUtils1.getHeaders4String.put(VolleyUtils1.ACCESS_TOKEN, UserInfo.T2_token);
                    return VolleyUtils1.getHeaders4String;
                }
            };
        // With caching off, each refresh reaches the server rather than reusing a cached car list.
        stringRequestByGet.setShouldCache(false);
        // ======================新建请求结束======================

        // 500ms后执行请求
        comUtils.handler.postDelayed(new Runnable() {
            public void run() {
                VolleyUtils1.getInstance().add(stringRequestByGet);
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.back_iv:
            T2MyCarListActivity.this.finish();// 结束本页面
            break;
        case R.id.right_tv:// 添加我的爱车
            intent = new Intent(getBaseContext(), T2MyCarDetailActivity.class);
            // The "add" pagetype tells the detail screen to create a new car rather than edit one.
            CommonUtils.putExtra(intent, "pagetype", "add");// 添加
            startActivity(intent);
            break;
        }
    }

    @Override
    public void onRefresh() {// 得到最新的
        // Clears any footer message left from an earlier load, such as the "no more data" notice.
        mPullDownView.notifyDidMore("");

        dataMapList.clear();// 清空数据
        myAdapter.notifyDataSetChanged();// 刷新数据
        // A refresh uses pageNo 0 and QueryStatus 2, while onMore sets QueryStatus 1. Both are
        // read outside this class.
        pageNo = 0;// 起始页
        QueryStatus = 2;// 查询状态代号
        executeVolley();// 执行重新加载
    }

    @Override
    public void onMore() {// 得到更多的
        comUtils.handler.postDelayed(new Runnable() {
            public void run() {
                // If a load is still running, the delayed check does nothing, so repeated scrolls
                // do not stack requests.
                if (mPullDownView.isComplete()) {// 正常的
                    if (!hasNextPage) {// 如果没有数据了
                        mPullDownView.notifyDidMore("没有要加载的数据了");// 显示提示
                    } else {// 如果还有数据
                        QueryStatus = 1;// 查询状态代号
                        executeVolley();// 执行加载更多
                    }

                }
            }
        }, 500);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 当点击了列表里的某个项的时候

        // List positions are one higher than dataMapList indexes. For example, position 1 reads
        // index 0. Position 0 gives index -1; get throws there, the catch logs it, and nothing
        // opens.
        final int mPosition = position - 1;

        Intent intent;
        try {
            intent = new Intent(getBaseContext(), T2CarListDetailActivity.class);
            // A row without brandName or brandId makes toString throw on null, which the same
            // catch swallows.
            intent.putExtra("title", dataMapList.get(mPosition).get("brandName").toString());
            intent.putExtra("cxid", dataMapList.get(mPosition).get("brandId").toString());
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Running this on every resume reloads the whole list, including on first display, because
        // onCreate does not load anything itself.
        onRefresh(); //调用一下执行Activity
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Any request still queued or running is cancelled while paused, and the next onResume
        // refresh requests the list again.
        VolleyUtils1.cancelAll();
    }

}
