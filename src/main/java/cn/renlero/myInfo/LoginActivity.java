/*
 * Logs a dealer in with phone number and password. Both are sent as JSON to "dealer/login" through
 * the shared Volley queue. On any response the credentials are saved to preferences, and
 * commonUtils.loginAndRegisterResultT2 processes the reply. When the activity was started with
 * fromWebBridgeActivity true, the reply goes back through setResult; otherwise MainTabActivity is
 * started. The activity finishes in both cases. The forgot-password and register links open one
 * activity that tells the two apart by a type extra, and an update check runs unless a source
 * extra was passed in.
 */
package cn.renlero.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlero.MainTabActivity;
import cn.renlero.R;
import cn.renlero.utils.CommonUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volleyUtils.VolleyUtils1;
import com.core.utils.UserInfo;
import com.welrevik.UpdateAppActivity;
import com.utils.MyActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends MyActivity {
    private ImageView back;
    private EditText phoneNo, password;
    private TextView title, login, forgetPwd, register;
    private CommonUtils commonUtils;
    /**
     * Read once in onCreate; null or empty means a plain launch, which triggers the update check.
     */
    private String source;
    private String URL = "method=dLogin";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo_login);
        commonUtils = new CommonUtils(this);
        source=CommonUtils.getExtra(getIntent(),"source");
        back = (ImageView) findViewById(R.id.back_iv);
        title = (TextView) findViewById(R.id.title_tv);
        back.setVisibility(View.VISIBLE);
        title.setText("\u767b\u5f55");
        phoneNo = (EditText) findViewById(R.id.phoneNo_et);
        password = (EditText) findViewById(R.id.password_et);
        login = (TextView) findViewById(R.id.login_tv);
        forgetPwd = (TextView) findViewById(R.id.forgetPwd_tv);
        register = (TextView) findViewById(R.id.register_tv);

        back.setOnClickListener(onClickListener);
        login.setOnClickListener(onClickListener);
        forgetPwd.setOnClickListener(onClickListener);
        register.setOnClickListener(onClickListener);

        // Pre-fills the last phone number that login saved under "tel", or an empty string if none
        // was saved.
        phoneNo.setText(commonUtils.getString("tel", ""));
        // check for an app update unless opened with a source
        if(source==null||source.equals("")){
            UpdateAppActivity updateAppActivity=new UpdateAppActivity(this);
            updateAppActivity.update();
        }
    }
    /**
     * Logs in with the saved phone number and password.
     */
    public void loginAuto(){
        String tel=commonUtils.getString("tel", "");
        String pwdEn=commonUtils.getString("pwd", "");
        if(!tel.equals("")&&!pwdEn.equals("")){
            login(tel, pwdEn);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_iv:
                    LoginActivity.this.finish();
                    break;
                case R.id.login_tv:
                    String tel = phoneNo.getText().toString().trim();
                    String passwd = password.getText().toString().trim();
                    // Inputs are trimmed before the emptiness check, so input made only of spaces
                    // counts as missing and gets the prompt instead of a request.
                    if(!TextUtils.isEmpty(tel)&&!TextUtils.isEmpty(passwd)) {
                        login(tel, passwd);
                    }else{
                        commonUtils.showLong("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u6216\u5bc6\u7801");
                    }
                    break;
                case R.id.forgetPwd_tv:
                case R.id.register_tv:
                    // Both links open the same activity; type 1 means register and 0 means
                    // forgotten password.
                    startActivity(new Intent(LoginActivity.this, FindPasswordOrRegisterActivity.class).putExtra("type", view.getId() == R.id.register_tv ? 1 : 0));
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * synchronized only covers building and enqueueing the request; the reply arrives later
     * through Volley's listener, so two quick taps can still send two requests.
     */
    private synchronized void login(final String tel,final String pwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", tel);
        params.put("password", pwd);
        String url = "dealer/login";
        // The waiting dialog opened here is closed in the success path's finally block.
        commonUtils.waitingDialogShow();
        JSONObject paramsJson = new JSONObject(params);
        JsonRequest<JSONObject> stringRequest =new JsonObjectRequest(Request.Method.POST,
                VolleyUtils1.getAbsoluteUrl(url),paramsJson,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("-----ddlogin",response.toString());
                    // The credentials are stored as soon as any response arrives, before
                    // loginAndRegisterResultT2 looks at its content.
                    commonUtils.putString("tel", tel);
                    commonUtils.putString("pwd", pwd);
                    commonUtils.commitPreferences();
                    commonUtils.loginAndRegisterResultT2("login", response);
                    Log.d("loginResult", UserInfo.toString1());

                    // The extra defaults to false, so a normal launch goes on to MainTabActivity.
                    if (CommonUtils.getExtraBoolean(getIntent(), "fromWebBridgeActivity", false)) {
                        setResult(RESULT_OK, new Intent().putExtra("response", response.toString()));
                    } else {
                        Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
                        startActivity(intent);
                    }
                    // If anything above throws, this finish is skipped and the screen stays open,
                    // but finally still closes the dialog.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    commonUtils.waitingDialogClose();
                }
            }
        }, new VolleyUtils1(commonUtils,null).errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request uses the shared JSON header map from VolleyUtils1.
                return VolleyUtils1.getHeaders4Json;
            }
        };
        // Enqueued on the single queue from VolleyUtils1.getInstance; Volley delivers the
        // callbacks on the main thread, which is where the UI calls in onResponse run.
        VolleyUtils1.getInstance().add(stringRequest);

    }

    @Override
    public void onBackPressed() {
        // Back is handed to commonUtils.goOut instead of the default finish.
        commonUtils.goOut();
    }
}
