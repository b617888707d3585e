package cn.renlero;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renlero.host.Host;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.welcome.WelcomeActivity;

import com.core.utils.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void firstRunShowsGuideThenLoginLeadsToWorkBench() throws Exception {
        Host h = Host.launch(SplashActivity.class);
        h.waitFor(MyGuideViewActivity.class);
        h.screen();
        h.click(R.id.guideStartBtn);
        h.waitFor(LoginActivity.class);
        h.screen();
        h.login(Host.PHONE, Host.PASSWORD);
        h.waitFor(WelcomeActivity.class);
        h.waitForText("北京云车4S店");
        h.screen();
        assertEquals(h.server.find("accounts", "phone", Host.PHONE).getString("token"), UserInfo.T2_token);
    }
}
