/*
 * Shows question categories in three grids, one per group, loaded from the server, and returns the
 * tapped category to its caller. onCreate wraps each of three map lists in an adapter, posts the
 * category request, and the success callback refills the lists from the "gclist", "eslist" and
 * "yclist" arrays before attaching the adapters. Each grid's item listener reads the map at the
 * tapped position and finishes with groupName, name and cid as RESULT_OK extras, which
 * QAInfoAskActivity receives under request code 200.
 */
package cn.renlero.answers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.answers.utils.AnswersUtils;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.adapter.AdapterUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class QATagListActivity extends InstrumentedActivity {
    private GridView gridView1, gridView2, gridView3;
    private TextView title, gc, es, yc;
    private ImageView back_iv;
    private Intent qaInfoAskIntent;

    private AnswersUtils answersUtils;
    private CommonUtils comUtils;
    /**
     * Method name of the category request; no other parameters are sent.
     */
    private String URL = "method=QACategory";
    public AdapterUtils myAdapter1 = null;
    public AdapterUtils myAdapter2 = null;
    public AdapterUtils myAdapter3 = null;
    /**
     * Backing lists for the three grids, one map per category with keys groupName, name, cid and
     * list2; a grid position equals the list index.
     */
    public List<Map<String, String>> dataMapList1 = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> dataMapList2 = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> dataMapList3 = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers_taglist);
        comUtils = new CommonUtils(this);
        answersUtils = new AnswersUtils(comUtils);

        title = (TextView) this.findViewById(R.id.title_tv);
        back_iv = (ImageView) this.findViewById(R.id.back_iv);
        gridView1 = (GridView) this.findViewById(R.id.gridView1);
        gridView2 = (GridView) this.findViewById(R.id.gridView2);
        gridView3 = (GridView) this.findViewById(R.id.gridView3);

        gc = (TextView) this.findViewById(R.id.gc);
        es = (TextView) this.findViewById(R.id.es);
        yc = (TextView) this.findViewById(R.id.yc);

        title.setText("请选择问题类型");
        back_iv.setVisibility(View.VISIBLE);
        back_iv.setOnClickListener(onClickListener);

        qaInfoAskIntent = new Intent(this, QAInfoAskActivity.class);

        // The three adapters share answersUtils.categoryAdapterhandler and wrap the lists
        // directly, so they show whatever the parser adds.
        myAdapter1 = new AdapterUtils(this, dataMapList1, answersUtils.categoryAdapterhandler);
        myAdapter2 = new AdapterUtils(this, dataMapList2, answersUtils.categoryAdapterhandler);
        myAdapter3 = new AdapterUtils(this, dataMapList3, answersUtils.categoryAdapterhandler);

        Properties pdata = new Properties();

        HttpClientUtils.post(URL, pdata, comUtils, true, new HttpClientUtils.JsonResultHandler() {
            @Override
            public void success(JSONObject jsonObj, int responseCode, String responseComment, int addPoint) {
                // Cleared before the code check, so a response other than 1 leaves all three lists
                // empty.
                dataMapList1.clear();
                dataMapList2.clear();
                dataMapList3.clear();

                if (responseCode == 1) {
                    try {
                        // getJSONObject throws when "data" is missing, which the catch below
                        // swallows, and then no grid gets an adapter; optJSONArray returns null
                        // for a missing array, so a missing group shows only its heading with an
                        // empty grid.
                        JSONObject jsonObject = jsonObj.getJSONObject("data");
                        if (jsonObject != null) {
                            JSONArray jsonArray1 = jsonObject.optJSONArray("gclist");
                            JSONArray jsonArray2 = jsonObject.optJSONArray("eslist");
                            JSONArray jsonArray3 = jsonObject.optJSONArray("yclist");

                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObjTmp = jsonArray1.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    // This first-group label is the text QAInfoAskActivity
                                    // compares against to skip its car-series requirement.
                                    map.put("groupName", "购车版块");
                                    map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
                                    map.put("cid", CommonUtils.optString(jsonObjTmp, "cid"));
                                    // list2 is stored in the map but is not returned when an item
                                    // is tapped.
                                    map.put("list2", CommonUtils.optString(jsonObjTmp, "list2"));
                                    dataMapList1.add(map);
                                }
                            }
                            gc.setText("购车版块");
                            // Attached after the list is filled; each group repeats this
                            // fill-then-attach step.
                            gridView1.setAdapter(myAdapter1);

                            if (jsonArray2 != null && jsonArray2.length() > 0) {
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jsonObjTmp = jsonArray2.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("groupName", "二手车版块");
                                    map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
                                    map.put("cid", CommonUtils.optString(jsonObjTmp, "cid"));
                                    map.put("list2", CommonUtils.optString(jsonObjTmp, "list2"));
                                    dataMapList2.add(map);
                                }
                            }
                            es.setText("二手车版块");
                            gridView2.setAdapter(myAdapter2);

                            if (jsonArray3 != null && jsonArray3.length() > 0) {

                                for (int i = 0; i < jsonArray3.length(); i++) {
                                    JSONObject jsonObjTmp = jsonArray3.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("groupName", "用车版块");
                                    map.put("name", CommonUtils.optString(jsonObjTmp, "name"));
                                    map.put("cid", CommonUtils.optString(jsonObjTmp, "cid"));
                                    map.put("list2", CommonUtils.optString(jsonObjTmp, "list2"));
                                    dataMapList3.add(map);
                                }
                            }
                            yc.setText("用车版块");
                            gridView3.setAdapter(myAdapter3);
                        }

                    } catch (Exception e) {

                    }
                }

            };
        });

        // position indexes dataMapList1 directly, which holds because myAdapter1 wraps that same
        // list.
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = dataMapList1.get(position);
                Intent intent = new Intent();
                intent.putExtra("groupName", map.get("groupName"));
                intent.putExtra("name", map.get("name"));
                intent.putExtra("cid", map.get("cid"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Same as the first grid, but reading dataMapList2, so the returned groupName is the
        // second group's label.
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = dataMapList2.get(position);
                Intent intent = new Intent();
                intent.putExtra("groupName", map.get("groupName"));
                intent.putExtra("name", map.get("name"));
                intent.putExtra("cid", map.get("cid"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Same again for dataMapList3 and the third group's label.
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = dataMapList3.get(position);
                Intent intent = new Intent();
                intent.putExtra("groupName", map.get("groupName"));
                intent.putExtra("name", map.get("name"));
                intent.putExtra("cid", map.get("cid"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The qa case opens the ask screen only when CommonUtils.isLoginSuccess reports true; back
     * finishes without setResult, so the caller gets RESULT_CANCELED and keeps its current type.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qa:
                    if (CommonUtils.isLoginSuccess(QATagListActivity.this)) {
                        startActivity(qaInfoAskIntent);
                    }
                    break;
                case R.id.back_iv:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
