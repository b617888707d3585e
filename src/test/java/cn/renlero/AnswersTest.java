/*
 * Robolectric tests of the questions-and-answers screens. Each test drives the app through Host,
 * starting either logged in or from a direct launch, and then checks both what the screens show
 * and what h.server.data holds afterwards. Most tests start on tab 2 through answersTab, reach a
 * question through the search box (openQuestion) and compare counts with the server's starting
 * arrays: three answers, four questions and one like. Lists are driven through row and clickRow,
 * which reach a row even when it is not laid out. The dial, share, pick and crop intents are read
 * from the end of h.outside, and picker and crop results are faked with real JPEG files made by
 * jpeg.
 */
package cn.renlero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.renlero.answers.AnswersCategoryActivity;
import cn.renlero.answers.AnswersDetailActivity;
import cn.renlero.answers.AnswersIndexActivity;
import cn.renlero.answers.AnswersQuestionActivity;
import cn.renlero.answers.AnswersSearchActivity;
import cn.renlero.answers.AnswersTagActivity;
import cn.renlero.answers.QAInfoAskActivity;
import cn.renlero.answers.QATagListActivity;
import cn.renlero.host.Host;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.myInfo.LoginActivity;
import cn.renlero.myInfo.MyQuestionAnswerActivity;
import cn.renlero.myInfo.MyQuestionAskActivity;
import cn.renlero.utils.gallery.GalleryUrlActivity;
import cn.renlero.welcome.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AnswersTest {

    /** Boards, categories, tags and the two sort orders. */
    @Test
    public void browseByBoardCategoryAndTagSorted() throws Exception {
        Host h = answersTab();
        AnswersIndexActivity index = h.waitFor(AnswersIndexActivity.class);
        // The banner loads asynchronously. The expected URL is built on h.server.base, so it
        // matches whatever address the test server runs on.
        h.await("the banner", new Host.Condition() {
            public boolean met() {
                return index.images_ga.getImageUrls().contains(h.server.base + "/img/ad/qa1.png");
            }
        });
        h.click(R.id.yclist);
        h.waitFor(AnswersCategoryActivity.class);
        h.waitForText("分类选择：用车版块");
        h.waitForText("违章年检");
        // The first category row, 违章年检, opens the tag screen for that category.
        clickRow(h, (ListView) h.view(R.id.category), 0);
        final AnswersTagActivity tag = h.waitFor(AnswersTagActivity.class);
        h.waitForText("轮胎多久需要换一次？");
        // In the default order question 2 comes before question 1. Pressing tv3 must reverse them,
        // which shows that the sort was applied.
        assertEquals("2", tag.dataMapList.get(0).get("qid"));
        assertEquals("1", tag.dataMapList.get(1).get("qid"));
        h.screen();

        h.click(R.id.tv3);
        // The list reloads from the server. Checking the size as well as the first qid avoids
        // passing on a half-filled list.
        h.await("the most answered first", new Host.Condition() {
            public boolean met() {
                return tag.dataMapList.size() == 2 && tag.dataMapList.get(0).get("qid").equals("1");
            }
        });

        // cb1 opens the tag panel (fl). Row 0 of the first column, then entry 2 of the second
        // column, picks the tag 轮胎, which leaves only question 2 and puts the tag name on cb1.
        h.click(R.id.cb1);
        ListView categories = h.view(R.id.tag);
        assertEquals(View.VISIBLE, h.view(R.id.fl).getVisibility());
        tapTitle(h, categories, 0);
        tapTitle(h, (ListView) h.view(R.id.tag2), 2);
        h.await("the questions of the tag 轮胎", new Host.Condition() {
            public boolean met() {
                return tag.dataMapList.size() == 1 && tag.dataMapList.get(0).get("qid").equals("2");
            }
        });
        assertEquals("轮胎", ((CheckBox) h.view(R.id.cb1)).getText().toString());
        h.screen();

        // Two backs leave the tag and category screens; the third back leaves the index and ends
        // at WelcomeActivity.
        h.back();
        h.back();
        h.waitFor(AnswersIndexActivity.class);
        h.back();
        h.waitFor(WelcomeActivity.class);
    }

    /** The search box of tab 2 finds questions by their text. */
    @Test
    public void searchQuestions() throws Exception {
        Host h = answersTab();
        h.waitFor(AnswersIndexActivity.class);
        // Typing alone does not submit, so the search key of the keyboard is sent as
        // IME_ACTION_SEARCH.
        h.type(R.id.search_et, "轮胎");
        ((EditText) h.view(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final AnswersSearchActivity search = h.waitFor(AnswersSearchActivity.class);
        h.waitForText("轮胎多久需要换一次？");
        // Only one question contains 轮胎, and it was asked by 李娜.
        assertEquals(1, search.dataMapList.size());
        assertEquals("李娜", search.dataMapList.get(0).get("nickname"));
        h.screen();
    }

    /** A question with its answers, its photos, a like, a call to the answerer, a share. */
    @Test
    public void readLikeCallAndShare() throws Exception {
        Host h = openQuestion("异响");
        h.waitForText("可能是气门间隙过大，建议到店检查。");
        assertTrue(h.shows("王强(4S店)"));
        assertTrue(h.shows("回答来自:北京云车4S店"));
        h.screen();
        ListView list = h.view(R.id.list);

        // Row 0 holds the photo grid. Grid position 1 is the second photo, so the gallery reads
        // 2/2.
        GridView photos = row(list, 0).findViewById(R.id.gridView1);
        clickRow(h, photos, 1);
        h.waitFor(GalleryUrlActivity.class);
        h.waitForText("2/2");
        h.back();
        h.waitFor(AnswersDetailActivity.class);

        // The server starts with one like. Liking the answer in row 2 sets its count to 1 and the
        // total to 2.
        h.click(row(list, 2).findViewById(R.id.praise_ll));
        awaitPraise(h, 2, "1");
        assertEquals(2, h.server.data.getJSONObject("answers").getJSONArray("likes").length());

        // The phone tap asks for confirmation first. Pressing the positive button, then idling,
        // lets the dial intent go out with the answerer's number.
        h.click(row(list, 2).findViewById(R.id.ll_phone));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        h.idle();
        assertEquals("tel:13800000002", last(h.outside).getData().toString());

        // Sharing sends a chooser that wraps the SEND intent, whose text ends with the question's
        // web page for qid 1.
        h.click(R.id.right_img);
        Intent share = last(h.outside);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("冷车启动时发动机异响是什么原因？", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/web/index.php?app_act=ywbd/do_index&qid=1"));
    }

    /** The dealer answers; the question shows the answer and the server keeps it. */
    @Test
    public void answerQuestion() throws Exception {
        Host h = openQuestion("轮胎");
        h.waitForText("轮胎多久需要换一次？");
        // The same id qa opens the answer screen here, and submits the answer on that screen at
        // 422.
        h.click(R.id.qa);
        h.waitFor(AnswersQuestionActivity.class);
        assertTrue(h.shows("轮胎多久需要换一次？"));
        h.type(R.id.acontent, "一般五万公里或五年，到店可免费检测。");
        h.click(R.id.qa);
        h.waitForToast("回答成功");
        h.waitFor(AnswersDetailActivity.class);
        h.waitForText("一般五万公里或五年，到店可免费检测。");
        // The new answer is appended at the end, under question 2 (轮胎) and user 1.
        JSONArray answers = h.server.data.getJSONObject("answers").getJSONArray("answers");
        JSONObject saved = answers.getJSONObject(answers.length() - 1);
        assertEquals(2, saved.getInt("qid"));
        assertEquals(1, saved.getInt("uid"));
    }

    /** Ask with a type, a series and a photo taken from the system picker and cropped. */
    @Test
    public void askWithTypeSeriesAndPhoto() throws Exception {
        Host h = answersTab();
        h.waitFor(AnswersIndexActivity.class);
        h.click(R.id.qa);
        final QAInfoAskActivity ask = h.waitFor(QAInfoAskActivity.class);

        h.click(R.id.rl_question);
        h.waitFor(QATagListActivity.class);
        h.waitForText("违章年检");
        // Row 0 of gridView3 is the type 保养维修, saved as cid 3 below.
        clickRow(h, (GridView) h.view(R.id.gridView3), 0);
        h.waitFor(QAInfoAskActivity.class);
        assertEquals("保养维修", ((TextView) h.view(R.id.question)).getText().toString());

        h.click(R.id.rl_chexi);
        h.waitFor(BasePriceQueryCarActivity.class);
        // The brand and series are picked on the shared series screen, which returns 宝马3系 to the
        // form; it is saved as cxid "401".
        CatalogueTest.clickIn(h, R.id.list_view, "宝马", R.id.layout);
        CatalogueTest.clickItem(h, R.id.pullDownView, "宝马3系");
        h.waitFor(QAInfoAskActivity.class);
        assertEquals("宝马3系", ((TextView) h.view(R.id.chexi)).getText().toString());

        h.click(R.id.img1V);
        // Item 0 of the image source dialog leads to ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        h.idle();
        Intent pick = last(h.outside);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker result must name a real image, since the app passes that URI on to the crop
        // intent.
        File photo = jpeg(new File(ask.getCacheDir(), "photo.jpg"));
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        h.idle();
        Intent crop = last(h.outside);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The app chooses the crop output file in the "output" extra. The test writes a JPEG there
        // itself and returns it as the crop result.
        Uri cropped = crop.getParcelableExtra("output");
        jpeg(new File(cropped.getPath()));
        shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        h.idle();

        h.type(R.id.title, "发动机故障灯亮了");
        h.type(R.id.content, "保养后发动机故障灯亮了怎么办？");
        h.click(R.id.qa);
        h.waitForToast("问题提交成功");
        h.waitFor(AnswersIndexActivity.class);
        JSONArray questions = h.server.data.getJSONObject("answers").getJSONArray("questions");
        JSONObject saved = questions.getJSONObject(questions.length() - 1);
        assertEquals("发动机故障灯亮了", saved.getString("title"));
        assertEquals("保养后发动机故障灯亮了怎么办？", saved.getString("content"));
        assertEquals(1, saved.getInt("uid"));
        assertEquals(3, saved.getInt("cid"));
        assertEquals("401", saved.getString("cxid"));
        assertEquals(1, saved.getJSONArray("pic").length());
        // The last path segment of the saved link is the key of the uploaded bytes in
        // h.server.uploads; a non-empty entry means the photo was sent.
        String link = saved.getJSONArray("pic").getString(0);
        assertTrue(h.server.uploads.get(link.substring(link.lastIndexOf('/') + 1)).length > 0);
    }

    /** My questions and my answers, each opening its question. */
    @Test
    public void myQuestionsAndMyAnswers() throws Exception {
        Host h = MyInfoTest.myInfo();
        h.click(R.id.questionRL);
        // Idling after the click lets the screen start before waitFor looks for it.
        h.idle();
        h.waitFor(MyQuestionAskActivity.class);
        h.waitForText("三年的车能卖多少钱？");
        assertTrue(h.shows("所属板块：二手车版块"));
        assertTrue(h.shows("未回答"));
        h.screen();

        h.click(R.id.tabRightBtn);
        final MyQuestionAnswerActivity mine = h.waitFor(MyQuestionAnswerActivity.class);
        h.waitForText("本月到店购车送保养一次。");
        assertEquals(2, mine.dataMapList.size());
        // As in openQuestion, position 1 is the first entry, so position 2 here is the second of
        // the two answers, the one on question 1.
        clickRow(h, mine.mListView, 2);
        h.waitFor(AnswersDetailActivity.class);
        h.waitForText("可能是气门间隙过大，建议到店检查。");
    }

    /** An empty answer is refused on the phone; nothing reaches the server. */
    @Test
    public void emptyAnswerIsRefused() throws Exception {
        Host h = openQuestion("轮胎");
        h.click(R.id.qa);
        h.waitFor(AnswersQuestionActivity.class);
        // Blanks count as an empty answer. The answers stay at the server's three.
        h.type(R.id.acontent, "   ");
        h.click(R.id.qa);
        h.waitForToast("请输入您的答案");
        assertEquals(3, h.server.data.getJSONObject("answers").getJSONArray("answers").length());
    }

    /** A question without type, or without text, is refused on the phone. */
    @Test
    public void emptyQuestionIsRefused() throws Exception {
        Host h = answersTab();
        h.waitFor(AnswersIndexActivity.class);
        h.click(R.id.qa);
        h.waitFor(QAInfoAskActivity.class);
        // The checks run in a fixed order (type, then title, then content, then length), and each
        // blocks the next. The content 便宜吗 has 3 characters, under the 6 required, so the
        // questions stay at four.
        h.click(R.id.qa);
        h.waitForToast("请选择问题类型");
        h.click(R.id.rl_question);
        h.waitFor(QATagListActivity.class);
        h.waitForText("购车咨询");
        clickRow(h, (GridView) h.view(R.id.gridView1), 0);
        h.waitFor(QAInfoAskActivity.class);
        h.click(R.id.qa);
        h.waitForToast("请输入问题");
        h.type(R.id.title, "便宜吗");
        h.click(R.id.qa);
        h.waitForToast("请输入你需要提问的问题");
        h.type(R.id.content, "便宜吗");
        h.click(R.id.qa);
        h.waitForToast("问题内容字数不能少于6个字");
        assertEquals(4, h.server.data.getJSONObject("answers").getJSONArray("questions").length());
    }

    /** Asking needs a login: opened from a merchant while logged out, 提问 leads to the login. */
    @Test
    public void askingWhileLoggedOutOpensLogin() throws Exception {
        // Launching with type "1" stands for opening from a merchant. In that mode the back arrow
        // shows, and the login screen is told through "source" which screen it came from.
        Host h = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AnswersIndexActivity.class).putExtra("type", "1"));
        h.waitFor(AnswersIndexActivity.class);
        assertEquals(View.VISIBLE, h.view(R.id.back_iv).getVisibility());
        h.click(R.id.qa);
        LoginActivity login = h.waitFor(LoginActivity.class);
        assertEquals("AnswersIndexActivity", login.getIntent().getStringExtra("source"));
    }

    /** One like per user and answer: the second tap shows the server's refusal. */
    @Test
    public void likingTwiceIsRefused() throws Exception {
        Host h = openQuestion("异响");
        h.waitForText("可能是气门间隙过大，建议到店检查。");
        h.click(row((ListView) h.view(R.id.list), 1).findViewById(R.id.praise_ll));
        awaitPraise(h, 1, "2");
        h.click(row((ListView) h.view(R.id.list), 1).findViewById(R.id.praise_ll));
        // The server refuses the second like, so the total stays 2.
        h.waitForToast("您已经赞过了");
        assertEquals(2, h.server.data.getJSONObject("answers").getJSONArray("likes").length());
    }

    /** Waits until the answer at that row of the question shows the count of likes. */
    private static void awaitPraise(Host h, final int position, final String count) throws Exception {
        final ListView list = h.view(R.id.list);
        h.await("the likes " + count, new Host.Condition() {
            public boolean met() {
                // The row is looked up anew on each poll, because the list may rebuild its rows
                // when the count changes.
                return ((TextView) row(list, position).findViewById(R.id.praise)).getText().toString().equals(count);
            }
        });
    }

    /** Tab 2, search by the text, open the one question found. */
    private static Host openQuestion(String key) throws Exception {
        Host h = answersTab();
        h.waitFor(AnswersIndexActivity.class);
        h.type(R.id.search_et, key);
        ((EditText) h.view(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final AnswersSearchActivity search = h.waitFor(AnswersSearchActivity.class);
        // Search results arrive asynchronously. Waiting for exactly one result makes position 1
        // that question.
        h.await("the question found", new Host.Condition() {
            public boolean met() {
                return search.dataMapList.size() == 1;
            }
        });
        clickRow(h, search.mListView, 1);
        h.waitFor(AnswersDetailActivity.class);
        return h;
    }

    private static Host answersTab() throws Exception {
        Host h = Host.loggedIn();
        h.click(R.id.btn2);
        return h;
    }

    /** Taps the list's row at the adapter position, as a finger on the laid-out row would. */
    private static void clickRow(Host h, AdapterView<?> list, int position) throws Exception {
        // The row view, position and item id are the arguments a real tap would pass to the list's
        // item click listener. Idling then runs the work that the click posts.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        h.idle();
    }

    /** The tag rows take the tap on their title. */
    private static void tapTitle(Host h, ListView list, int position) throws Exception {
        h.click(row(list, position).findViewById(R.id.title));
    }

    /** The row the list shows at the adapter position (laid out, or drawn now as the list would). */
    private static View row(AdapterView<?> list, int position) {
        // getChildAt counts from the first visible row. A row that is off screen gives null, and a
        // fresh view is then taken from the adapter.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    private static Intent last(List<Intent> intents) {
        // Only the newest intent matters to the callers; an empty list throws.
        return intents.get(intents.size() - 1);
    }

    /** A real JPEG image at the path, as a camera or gallery app leaves one. */
    private static File jpeg(File f) throws Exception {
        // The image is 64×48, blue in the left half and red in the right. ImageIO writes it as a
        // real JPEG, so code that decodes it gets a valid image.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, x < 32 ? 0x3366cc : 0xcc3333);
            }
        }
        // The parent folder may not exist yet, for example the cache folder the crop output points
        // into.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", f);
        return f;
    }
}
