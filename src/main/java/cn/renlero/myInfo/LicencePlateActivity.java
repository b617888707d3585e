/*
 * Lets the user enter a vehicle's plate, engine number and frame number, then posts them with
 * UserInfo.uid and the current city code to the "method=myCar" endpoint through HttpClientUtils.
 * onCreate fills the form and the city's field rules from static UserInfo fields. A city picked in
 * CityListActivity replaces the city code and rules through onActivityResult. showRules turns four
 * integer rules into the visibility and hints of the engine and frame fields. The plate's first
 * character comes from a popup grid of TextViews drawn over a shade view, and while that popup is
 * up, both back paths close it instead of leaving.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlero.R;
import cn.renlero.SplashActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.MyActivity;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Screen state is kept in fields so the listeners, onActivityResult and showRules can share it;
 * the popup pair shilterView/carNoBeforeView is always shown or hidden together.
 */
public class LicencePlateActivity extends MyActivity {
    private TextView save_tv, city_tv, car_no_beforeV;
    private EditText car_no_et, engine_no_et, car_frame_no_et;
    private LinearLayout engineLayout, carFrameNoLayout;
    private CommonUtils comUtils = null;
    private ImageView  back;
    private TextView title;
    private View shilterView,carNoBeforeView;
    /**
     * Query fragment handed to HttpClientUtils.post; how it is joined to a host is decided there.
     */
    private String URL = "method=myCar";
    private String city_name = null;
    private String carno = null;
    private String citybh = null;
    private String engine_no = null;
    /**
     * The CityList_* strings mirror the current city's rules; showRules overwrites them with the
     * values it applies, so they follow the last city chosen.
     */
    private String car_identification = null;
    private String CityList_engine = null;
    private String CityList_engineno = null;
    private String CityList_class = null;
    private String CityList_classno = null;

    /**
     * Thirty prefix choices in the popup grid. All of them share carNoBeforeonClick, which copies
     * the tapped view's own text, so a new choice needs only a findViewById and the same listener
     * registration in onCreate.
     */
    private TextView carNoBefore_yun, carNoBefore_jing, carNoBefore_ji,
            carNoBefore_ning, carNoBefore_chuan, carNoBefore_xin,
            carNoBefore_jin, carNoBefore_hu, carNoBefore_zhe,
            carNoBefore_yu, carNoBefore_xiang, carNoBefore_qiong,
            carNoBefore_gan, carNoBefore_wan, carNoBefore_yue,
            carNoBefore_sun, carNoBefore_meng, carNoBefore_zang,
            carNoBefore_yu1, carNoBefore_gui, carNoBefore_liao,
            carNoBefore_e, carNoBefore_shan, carNoBefore_qing,
            carNoBefore_lu, carNoBefore_hei, carNoBefore_min,
            carNoBefore_gan1, carNoBefore_ji1, carNoBefore_gui1;

    
    /**
     * Tapping the prefix view opens the picker: the shade and the grid become visible together.
     */
    private View.OnClickListener car_no_beforeVOnClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            shilterView.setVisibility(View.VISIBLE);
            carNoBeforeView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Tapping the shade dismisses the picker without changing the chosen prefix.
     */
    private View.OnClickListener shilterViewOnClickListener =new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            shilterView.setVisibility(View.GONE);
            carNoBeforeView.setVisibility(View.GONE);
        }
    };
    /**
     * Every view given this listener must be a TextView, because onClick casts the clicked view to
     * read its label.
     */
    private View.OnClickListener carNoBeforeonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            car_no_beforeV.setText(((TextView)v).getText().toString());
            shilterView.setVisibility(View.GONE);
            carNoBeforeView.setVisibility(View.GONE);
        }
    };

    /**
     * Builds the request from the current inputs at tap time. No field is validated, so an empty
     * plate body is sent as just the prefix.
     */
    private View.OnClickListener saveListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The plate sent is prefix plus typed body, each trimmed: a prefix "X" and a typed "
            // B12345 " give "XB12345".
            String car_no=(car_no_beforeV.getText().toString().trim()+car_no_et.getText().toString().trim());
            String engine_no=engine_no_et.getText().toString().trim();
            String car_frame_no=car_frame_no_et.getText().toString().trim();
            
            Properties pdata=new Properties();
            pdata.put("uid",UserInfo.uid);
            pdata.put("carno", car_no);
            // Properties is a Hashtable and throws NullPointerException on a null value, so citybh
            // (and uid) must already be set from UserInfo or the city picker before saving.
            pdata.put("citybh", citybh);
            
            // An empty engine number is sent as "1", so the parameter is never empty, including
            // when showRules has hidden the field. The frame number below gets the same treatment.
            if (engine_no.equals("")) {
                engine_no="1";
            }
            pdata.put("engineno", engine_no);
            if (car_frame_no.equals("")) {
                car_frame_no="1";
            }
            pdata.put("classno", car_frame_no);
            
            HttpClientUtils.post(URL,pdata, comUtils, true, new HttpClientUtils.JsonResultHandler() {
                @Override
                public void success(JSONObject jsonObj, int responseCode,
                            String responseComment, int addPoint){
                    // Code 1 is taken as success: SplashActivity.loginAuto4T2 runs with this
                    // activity, and the server's message goes to showLong. Any other code shows
                    // the message in a dialog instead.
                    if(responseCode==1 ){
                        // log in again
                        SplashActivity.loginAuto4T2(comUtils, LicencePlateActivity.this,null);
                        comUtils.showLong(responseComment);
                    }else{
                        comUtils.showDialog(null, responseComment);
                    }
                }
            });
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_myinfo_licenceplate);
        // comUtils must exist before any listener fires, since the save callback uses it for
        // feedback.
        comUtils = new CommonUtils(this, null);

        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);
        back.setVisibility(View.VISIBLE);
        title.setText("\u8f66\u724c\u7ba1\u7406");
        // back: close the province picker first, otherwise leave
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: while the picker is visible, the back icon only
                // closes it.
                if(shilterView.isShown()){
                    shilterView.setVisibility(View.GONE);
                    carNoBeforeView.setVisibility(View.GONE);
                }else{
                    LicencePlateActivity.this.finish();
                }
            }
        });

        engineLayout=(LinearLayout)findViewById(R.id.engineLayout);
        carFrameNoLayout=(LinearLayout)findViewById(R.id.carFrameNoLayout);
        
        shilterView=(View)findViewById(R.id.shilterView);
        carNoBeforeView=(View)findViewById(R.id.carNoBeforeView);
        shilterView.setOnClickListener(shilterViewOnClickListener);
        // The picker starts hidden and opens only from the prefix view.
        shilterView.setVisibility(View.GONE);
        carNoBeforeView.setVisibility(View.GONE);
        
        
        carNoBefore_yun = (TextView)findViewById(R.id.carNoBefore_yun);
        carNoBefore_jing = (TextView)findViewById(R.id.carNoBefore_jing);
        carNoBefore_ji = (TextView)findViewById(R.id.carNoBefore_ji);
        carNoBefore_ning = (TextView)findViewById(R.id.carNoBefore_ning);
        carNoBefore_chuan = (TextView)findViewById(R.id.carNoBefore_chuan);
        carNoBefore_xin = (TextView)findViewById(R.id.carNoBefore_xin);
        carNoBefore_jin = (TextView)findViewById(R.id.carNoBefore_jin);
        carNoBefore_hu = (TextView)findViewById(R.id.carNoBefore_hu);
        carNoBefore_zhe = (TextView)findViewById(R.id.carNoBefore_zhe);
        carNoBefore_yu = (TextView)findViewById(R.id.carNoBefore_yu);
        carNoBefore_xiang = (TextView)findViewById(R.id.carNoBefore_xiang);
        carNoBefore_qiong = (TextView)findViewById(R.id.carNoBefore_qiong);
        carNoBefore_gan = (TextView)findViewById(R.id.carNoBefore_gan);
        carNoBefore_wan = (TextView)findViewById(R.id.carNoBefore_wan);
        carNoBefore_yue = (TextView)findViewById(R.id.carNoBefore_yue);
        carNoBefore_sun = (TextView)findViewById(R.id.carNoBefore_sun);
        carNoBefore_meng = (TextView)findViewById(R.id.carNoBefore_meng);
        carNoBefore_zang = (TextView)findViewById(R.id.carNoBefore_zang);
        carNoBefore_yu1 = (TextView)findViewById(R.id.carNoBefore_yu1);
        carNoBefore_gui = (TextView)findViewById(R.id.carNoBefore_gui);
        carNoBefore_liao = (TextView)findViewById(R.id.carNoBefore_liao);
        carNoBefore_e = (TextView)findViewById(R.id.carNoBefore_e);
        carNoBefore_shan = (TextView)findViewById(R.id.carNoBefore_shan);
        carNoBefore_qing = (TextView)findViewById(R.id.carNoBefore_qing);
        carNoBefore_lu = (TextView)findViewById(R.id.carNoBefore_lu);
        carNoBefore_hei = (TextView)findViewById(R.id.carNoBefore_hei);
        carNoBefore_min = (TextView)findViewById(R.id.carNoBefore_min);
        carNoBefore_gan1 = (TextView)findViewById(R.id.carNoBefore_gan1);
        carNoBefore_ji1 = (TextView)findViewById(R.id.carNoBefore_ji1);
        carNoBefore_gui1 = (TextView)findViewById(R.id.carNoBefore_gui1);

        carNoBefore_yun.setOnClickListener(carNoBeforeonClick);
        carNoBefore_jing.setOnClickListener(carNoBeforeonClick);
        carNoBefore_ji.setOnClickListener(carNoBeforeonClick);
        carNoBefore_ning.setOnClickListener(carNoBeforeonClick);
        carNoBefore_chuan.setOnClickListener(carNoBeforeonClick);
        carNoBefore_xin.setOnClickListener(carNoBeforeonClick);
        carNoBefore_jin.setOnClickListener(carNoBeforeonClick);
        carNoBefore_hu.setOnClickListener(carNoBeforeonClick);
        carNoBefore_zhe.setOnClickListener(carNoBeforeonClick);
        carNoBefore_yu.setOnClickListener(carNoBeforeonClick);
        carNoBefore_xiang.setOnClickListener(carNoBeforeonClick);
        carNoBefore_qiong.setOnClickListener(carNoBeforeonClick);
        carNoBefore_gan.setOnClickListener(carNoBeforeonClick);
        carNoBefore_wan.setOnClickListener(carNoBeforeonClick);
        carNoBefore_yue.setOnClickListener(carNoBeforeonClick);
        carNoBefore_sun.setOnClickListener(carNoBeforeonClick);
        carNoBefore_meng.setOnClickListener(carNoBeforeonClick);
        carNoBefore_zang.setOnClickListener(carNoBeforeonClick);
        carNoBefore_yu1.setOnClickListener(carNoBeforeonClick);
        carNoBefore_gui.setOnClickListener(carNoBeforeonClick);
        carNoBefore_liao.setOnClickListener(carNoBeforeonClick);
        carNoBefore_e.setOnClickListener(carNoBeforeonClick);
        carNoBefore_shan.setOnClickListener(carNoBeforeonClick);
        carNoBefore_qing.setOnClickListener(carNoBeforeonClick);
        carNoBefore_lu.setOnClickListener(carNoBeforeonClick);
        carNoBefore_hei.setOnClickListener(carNoBeforeonClick);
        carNoBefore_min.setOnClickListener(carNoBeforeonClick);
        carNoBefore_gan1.setOnClickListener(carNoBeforeonClick);
        carNoBefore_ji1.setOnClickListener(carNoBeforeonClick);
        carNoBefore_gui1.setOnClickListener(carNoBeforeonClick);
        
        
        
        
        save_tv =(TextView) findViewById(R.id.save);
        city_tv =(TextView) findViewById(R.id.city);
        car_no_et =(EditText) findViewById(R.id.car_no);
        engine_no_et =(EditText) findViewById(R.id.engine_no);
        car_frame_no_et =(EditText) findViewById(R.id.car_frame_no);
        car_no_beforeV =(TextView) findViewById(R.id.car_no_beforeV);
        
        save_tv.setOnClickListener(saveListener);
        car_no_beforeV.setOnClickListener(car_no_beforeVOnClickListener);
        // pick a city
        city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),
                        CityListActivity.class);
                // Request code 3 is not checked in onActivityResult, which reacts to any
                // RESULT_OK.
                startActivityForResult(intent, 3);
            }
        });


        city_name = UserInfo.CityList_city_name;
        carno = UserInfo.carno;
        citybh = UserInfo.citybh;
        engine_no = UserInfo.engine_no;
        car_identification = UserInfo.car_identification;
        CityList_engine = UserInfo.CityList_engine;
        CityList_engineno = UserInfo.CityList_engineno;
        CityList_class = UserInfo.CityList_class;
        CityList_classno = UserInfo.CityList_classno;

        // A stored plate longer than four characters is split into its first character for the
        // prefix view and the rest for the field; "XB12345" becomes "X" and "B12345". A null or
        // shorter plate leaves both untouched.
        if (carno != null && carno.length()>4) {
            car_no_beforeV.setText(carno.substring(0, 1));
            car_no_et.setText(carno.substring(1));
        }
        engine_no_et.setText(UserInfo.engine_no);
        car_frame_no_et.setText(UserInfo.car_identification);
        city_tv.setText(UserInfo.CityList_city_name);
        // parseInt throws NumberFormatException when a stored rule is null or not numeric. The
        // catch then skips showRules, so both fields keep their layout visibility and hints.
        try {
            showRules(Integer.parseInt(CityList_engine), Integer.parseInt(CityList_engineno)
                    , Integer.parseInt(CityList_class), Integer.parseInt(CityList_classno));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Result from CityListActivity: the chosen city and its input rules
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("requestCode", requestCode + "");
        Log.d("resultCode", resultCode + "");
        // Any other result, such as leaving the picker with back, keeps the current city and
        // rules.
        if (resultCode == RESULT_OK) {
            try {
                // A missing extras bundle or an unparseable rule throws into the empty catch.
                // city_name and citybh are assigned before the parsing, so a failure there leaves
                // citybh changed while the shown city and rules stay as they were.
                city_name=intent.getExtras().getString("city_name") ;
                citybh=intent.getExtras().getString("city_code") ;
                String engine=intent.getExtras().getString("engine") ;
                String engineno=intent.getExtras().getString("engineno") ;
                String clazz=intent.getExtras().getString("class") ;
                String classno=intent.getExtras().getString("classno") ;
                int engine_Int=Integer.parseInt(engine) ;
                int engineno_Int=Integer.parseInt(engineno) ;
                int clazz_Int=Integer.parseInt(clazz) ;
                int classno_Int=Integer.parseInt(classno) ;
                
                city_tv.setText(city_name);
                // Entries typed under the previous city's rules are cleared so they are not saved
                // with the new city code.
                engine_no_et.setText("");
                car_frame_no_et.setText("");
                showRules(engine_Int, engineno_Int, clazz_Int, classno_Int);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Applies one city's rules. engine and clazz decide whether each field is shown. engineno and
     * classno choose the hint: zero asks for the whole number, while a value like 6 puts 6 between
     * two fixed text parts.
     */
    private void showRules(int engine ,int engineno,int clazz,int classno){

        CityList_engine = String.valueOf(engine);
        CityList_engineno = String.valueOf(engineno);
        CityList_class = String.valueOf(clazz);
        CityList_classno= String.valueOf(classno);
        
        // 0 hides the field; a length of 0 asks for the full number, otherwise for its last digits
        if (engine == 0) {
            engineLayout.setVisibility(View.GONE);
        }else{
            engineLayout.setVisibility(View.VISIBLE);
            
            // Editing is switched back on each time the field is shown, so the field accepts input
            // whatever its state in the layout. The frame field below is handled the same way.
            engine_no_et.setCursorVisible(true);
            engine_no_et.setFocusable(true);
            engine_no_et.setFocusableInTouchMode(true);
            if (engineno == 0) {
                engine_no_et.setHint("\u8bf7\u8f93\u5165\u5b8c\u6574\u7684\u53d1\u52a8\u673a\u53f7\u7801");
            } else {
                engine_no_et.setHint("\u8bf7\u8f93\u5165\u53d1\u52a8\u673a\u53f7\u7801\u540e"+engineno+"\u4f4d");
            }
        }
        if (clazz == 0) {
            carFrameNoLayout.setVisibility(View.GONE);
        }else{
            carFrameNoLayout.setVisibility(View.VISIBLE);
            
            car_frame_no_et.setCursorVisible(true);
            car_frame_no_et.setFocusable(true);
            car_frame_no_et.setFocusableInTouchMode(true);
            if (classno == 0) {
                car_frame_no_et.setHint("\u8bf7\u8f93\u5165\u5b8c\u6574\u8f66\u67b6\u8bc6\u522b\u7801");
            } else {
                car_frame_no_et.setHint("\u8bf7\u8f93\u5165\u8f66\u67b6\u8bc6\u522b\u7801\u540e" + classno + "\u4f4d");
            }
        }
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back either closes the picker or finishes the activity directly.
        if (shilterView.isShown()) {
            shilterView.setVisibility(View.GONE);
            carNoBeforeView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause; the two calls must stay
        // paired with the lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
