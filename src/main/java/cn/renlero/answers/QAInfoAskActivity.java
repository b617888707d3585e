/*
 * Lets the user compose a question: pick a question type and a car series on two child screens,
 * type a title and body, attach photos in four slots, and send it all in one upload call. onClick
 * routes taps to the pickers, the photo dialog or submitQA, and onActivityResult receives every
 * child result. Photos pass through shared state: imgVOnClickListener stores the slot name in
 * imgCurrent, the dialog starts the gallery or the camera, both lead to startPhotoZoom, and the
 * crop result is compressed, saved and appended to imgArr and imgFilePathArr, which submitQA later
 * sends. imgCurrent must not change during that chain because every temp file name is built from
 * it.
 */
package cn.renlero.answers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.renlero.R;
import cn.renlero.index.basePriceQueryCar.BasePriceQueryCarActivity;
import cn.renlero.utils.CommonUtils;
import cn.renlero.utils.httpclient.HttpClientUtils;

import com.core.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class QAInfoAskActivity extends InstrumentedActivity implements View.OnClickListener{
    private ImageView back_iv;
    private TextView  title;
    private TextView  chexi,question;
    private LinearLayout qa;
    private EditText  title_et;
    private EditText  content;
    private TextView  cxid,cidV;
    private ImageView img1V,img2V,img3V,img4V;
    private RelativeLayout rl_chexi,rl_question;
    private Intent chexiIntent,qaTypeIntent;
    private ImageView bottomImgV;
    /**
     * Slot names ("img1".."img4") of photos that finished cropping, in the order they finished;
     * imgFilePathArr holds the saved JPEG path for each at the same index, so both lists must be
     * appended together.
     */
    List<String> imgArr = new ArrayList<String>();
    List<String> imgFilePathArr = new ArrayList<String>();
    /**
     * Request codes for the photo chain: camera (1), gallery pick (2) and crop (3). PHOTONONE is
     * compared against the result code instead, where 0 is the cancel result.
     */
    private static final int PHOTOHRAPH = 1;
    private static final int PHOTONONE = 0;
    private static final int PHOTOZOOM = 2;
    private static final int PHOTORESOULT = 3;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    
    /**
     * Both stay empty unless the launching intent supplies them, in which case the question type
     * is prefilled.
     */
    private String  cid="",name="";
    private CommonUtils commonUtils;
    /**
     * Group label of the chosen question type; submitQA skips the car-series check when it equals
     * the first-grid label that QATagListActivity assigns, and onActivityResult replaces it each
     * time the type picker returns.
     */
    private String groupName=null;
    
    /**
     * True while the body field is collapsed to 5 minimum lines; the toggle button flips it.
     */
    private boolean isContentEditClose=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers_qainfo);
        commonUtils = new CommonUtils(this);
        
        // A question type is prefilled below only when both cid and name are non-empty.
        cid = CommonUtils.getExtra(getIntent(),"cid");
        name = CommonUtils.getExtra(getIntent(),"name");
        groupName = CommonUtils.getExtra(getIntent(),"groupName");
        
        title=(TextView) this.findViewById(R.id.title_tv);
        back_iv=(ImageView) this.findViewById(R.id.back_iv);
        qa=(LinearLayout) this.findViewById(R.id.qa);
        question=(TextView) this.findViewById(R.id.question);
        chexi=(TextView) this.findViewById(R.id.chexi);
        // cxid and cidV are text views used as storage for the chosen ids; submitQA reads them
        // back as strings, so an empty text means nothing chosen.
        cxid=(TextView) this.findViewById(R.id.cxid);
        cidV=(TextView) this.findViewById(R.id.cid);
        rl_chexi=(RelativeLayout) this.findViewById(R.id.rl_chexi);
        rl_question=(RelativeLayout) this.findViewById(R.id.rl_question);
        
        title_et=(EditText) this.findViewById(R.id.title);
        content=(EditText) this.findViewById(R.id.content);
        bottomImgV=(ImageView) this.findViewById(R.id.bottomImgV);
        bottomImgV.setOnClickListener(this);
        
        title.setText("提问页");
        back_iv.setVisibility(View.VISIBLE);
        back_iv.setOnClickListener(this);
        
        qa.setOnClickListener(this);
        
        rl_chexi.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        
        if(!cid.equals("") && !name.equals("")){
            question.setText(name);
            cidV.setText(cid);
        }
        
        // Both intents are built once and reused; chexiIntent gets "type" set to "3" on each
        // launch.
        chexiIntent =new Intent(this,BasePriceQueryCarActivity.class);
        qaTypeIntent=new Intent(this,QATagListActivity.class);
        
        img1V = (ImageView) this.findViewById(R.id.img1V);
        img2V = (ImageView) this.findViewById(R.id.img2V);
        img3V = (ImageView) this.findViewById(R.id.img3V);
        img4V = (ImageView) this.findViewById(R.id.img4V);
        img1V.setOnClickListener(this);
        img2V.setOnClickListener(this);
        img3V.setOnClickListener(this);
        img4V.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qa:
            submitQA();
            break;
        case R.id.rl_question:
            // Request 200 is the question-type picker; its result sets groupName, the question
            // label and cidV in onActivityResult.
            startActivityForResult(qaTypeIntent, 200);
            break;
        case R.id.rl_chexi:
            // Request 100 is the car-series picker, which returns "title" and "cxid".
            chexiIntent.putExtra("type", "3");
            startActivityForResult(chexiIntent, 100);
            break;
        case R.id.bottomImgV:
            // Expands the body to 12 minimum lines with the up icon, or collapses it back to 5
            // with the down icon.
            if(isContentEditClose){
                content.setMinLines(12);
                bottomImgV.setBackgroundResource(R.drawable.icon_up1);
                isContentEditClose=false;
            }else{
                content.setMinLines(5);
                bottomImgV.setBackgroundResource(R.drawable.icon_down1);
                isContentEditClose=true;
            }
            break;
        // Each image view passes its slot name; submitQA later parses the digit after "img" to
        // compute img_num.
        case R.id.img1V:
            imgVOnClickListener("img1");
            break;
        case R.id.img2V:
            imgVOnClickListener("img2");
            break;
        case R.id.img3V:
            imgVOnClickListener("img3");
            break;
        case R.id.img4V:
            imgVOnClickListener("img4");
            break;
        case R.id.back_iv:
            this.finish();
            break;
        default:
            break;
        }
        
    }
    
    
    /**
     * Checks run in a fixed order and the first failure shows its message and stops: question
     * type, car series (unless the buying group), title, body, body length; only then is the
     * request built and uploaded.
     */
    private void submitQA(){
        String cxidStr=cxid.getText().toString();
        String cidStr=cidV.getText().toString();
        
        String titleStr=title_et.getText().toString();
        String contentStr=content.getText().toString();
        
        if (TextUtils.isEmpty(cidStr)) {
            commonUtils.showLong("请选择问题类型");
            return;
        }
        // the car-purchase group does not require a car series
        if(groupName!=null && groupName.equals("购车版块")){
        }else{
            if (TextUtils.isEmpty(cxidStr)) {
                commonUtils.showLong("请选择车系");
                return;
            }
        }

        
        if (TextUtils.isEmpty(titleStr)) {
            commonUtils.showLong("请输入问题");
            return;
        }
        if (TextUtils.isEmpty(contentStr)) {
            commonUtils.showLong("请输入你需要提问的问题");
            return;
        }
        
        // Length counts chars, so a 5-character body is rejected here while 6 and 500 both pass;
        // 501 fails the next check.
        if (contentStr.length() < 6) {
            commonUtils.showLong("问题内容字数不能少于6个字");
            return;
        }
        
        if (contentStr.length() > 500) {
            commonUtils.showLong("问题内容字数不能多于500字");
            return;
        }
        
        
        // highest image slot number among the picked images ("img1".."img4"), -1 if none
        int imgNumBig=-1;
        // substring(3) drops the "img" prefix; for example imgArr ["img3","img1"] gives 3, while
        // no photos leaves -1, sent as "-1".
        for(int i=0;i<imgArr.size();i++){
            int imgNum=Integer.parseInt(imgArr.get(i).substring(3));
            if(imgNum>imgNumBig){
                imgNumBig=imgNum;
            }
        }
        
        String img_num=String.valueOf(imgNumBig);
        
        // Properties serves as the form field map for the upload; UserInfo.uid identifies the
        // asker.
        Properties  pdata=new Properties();
        pdata.put("uid", UserInfo.uid);
        pdata.put("cxid", cxidStr);
        pdata.put("cid", cidStr);
        pdata.put("title", titleStr);
        pdata.put("content", contentStr);
        pdata.put("img_num", img_num);
        
        
        Log.d("", "1111111111111");
        Log.d("uid", UserInfo.uid);
        Log.d("cxid", cxidStr);
        Log.d("cid", cidStr);
        Log.d("title", titleStr);
        Log.d("content", contentStr);
        Log.d("img_num", img_num);
        
		// imgArr and imgFilePathArr go in as parallel lists, slot name paired with file path by
		// index.
		HttpClientUtils.postUploadArr("method=QAInfoAsk", pdata, imgArr,
				imgFilePathArr, commonUtils,
				new HttpClientUtils.JsonResultHandler() {
					@Override
					public void success(JSONObject jsonObj,
							int responseCode, String responseComment,
							int point) {
						// Code 1 is success, and a -1 whose comment contains the
						// submitted-successfully text is treated the same; both set RESULT_OK so
						// the caller knows a question was posted, then close.
						if (responseCode == 1) {
							commonUtils.showLong("问题提交成功");
							setResult(RESULT_OK);
							finish();
						} else if (responseCode == -1 && responseComment.contains("成功提交")) {
							commonUtils.showLong("问题提交成功");
							setResult(RESULT_OK);
							finish();
						} else {
							// Any other response shows the server's comment and leaves the screen
							// open with the input intact for another try.
							commonUtils.showLong(responseComment);
						}

					}

					@Override
					public void failureLoad(int responseCode,
							String responseComment) {
						commonUtils.showLong(responseComment);
					}
				});
    }
    
    
    
    
    /**
     * Item order fixes the `which` values handled in menuRowOnClickListener: 0 opens the gallery,
     * 1 the camera.
     */
    private String[] menuArr={"从相册中选取","拍照"};
    private String imgCurrent="";
    /**
     * Records the target slot before showing the dialog; setCancelable(false) means only an item
     * or the cancel button closes it, and cancel does nothing more, so imgCurrent may stay set
     * with no photo taken.
     */
    public void imgVOnClickListener(String img){
        imgCurrent=img;
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("获取图片");
        builder.setItems(menuArr, menuRowOnClickListener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    
    private DialogInterface.OnClickListener menuRowOnClickListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:
                try {
                    // Picks from external image storage; the chosen image comes back as PHOTOZOOM
                    // with its URI in data.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                try {
                    // The camera writes to "<slot>_tmp.jpg", e.g. img2_tmp.jpg, and
                    // onActivityResult rebuilds the same name from imgCurrent to find it; if
                    // getTempFile returns null nothing is launched.
                    File file = CommonUtils.getTempFile(imgCurrent+"_tmp.jpg");
                    if (file != null) {
                        Intent intent1 = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(file));
                        startActivityForResult(intent1, PHOTOHRAPH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
            
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Picker results are matched by request code and return early so they never reach the
            // photo handling below.
            if (resultCode == RESULT_OK && requestCode==100) {
                chexi.setText(data.getStringExtra("title"));
                cxid.setText(data.getStringExtra("cxid"));
                return;
            }
            if (resultCode == RESULT_OK && requestCode==200) {
                groupName=data.getStringExtra("groupName");
                question.setText(data.getStringExtra("name"));
                cidV.setText(data.getStringExtra("cid"));
                return;
            }
            // cancelled
            if (resultCode == PHOTONONE) {
                return;
            }
            
            // The camera result carries the photo in the temp file rather than in data, so
            // cropping starts here, before the data null check below.
            if (requestCode == PHOTOHRAPH) {
                File file = CommonUtils.getTempFile(imgCurrent+"_tmp.jpg");
                if (file == null) {
                    return;
                }
                startPhotoZoom(Uri.fromFile(file));
            }
            
            // The crop result is exempt because startPhotoZoom asks for output into a file with
            // return-data false, so its data may be null.
            if (data == null && requestCode != PHOTORESOULT){
                return;
            }
            if (requestCode == PHOTOZOOM) {
                startPhotoZoom(data.getData());
            }
            if (requestCode == PHOTORESOULT) {
                try {
                    // Reads the crop output that startPhotoZoom directed to "<slot>_zoom.jpg".
                    File file = CommonUtils.getTempFile(imgCurrent+"_zoom.jpg");
                    if (file == null) {
                        return;
                    }
                    FileInputStream fis = new FileInputStream(file);
                    // Decoded at a quarter of the width and height, then recompressed at JPEG
                    // quality 50 into FilePathTemp plus slot plus ".jpg"; e.g. a 1600-px-wide crop
                    // is saved about 400 px wide.
                    Bitmap bm = InputStream2Bitmap(fis);
                    fis.close();
                    
                    String img1FilePath1 =CommonUtils.FilePathTemp+imgCurrent+".jpg"; 
                    FileOutputStream fos = new FileOutputStream(img1FilePath1);
                    fos.write(Bitmap2Bytes(bm));
                    fos.close();
                    
                    // Recorded only after the file is written; an exception above skips this, so a
                    // failed slot is never uploaded.
                    this.imgArr.add(imgCurrent);
                    this.imgFilePathArr.add(img1FilePath1);
                    
                    // The preview re-decodes the saved file and is downsampled again, so the
                    // 400-px file gives about a 100-px preview bitmap.
                    FileInputStream fis1 = new FileInputStream(img1FilePath1);
                    Bitmap  bm1 = InputStream2Bitmap(fis1);
                    fis1.close();
                    
                    // Only the image view whose slot matches imgCurrent is updated.
                    if(imgCurrent.equals("img1")){
                        img1V.setImageBitmap(bm1);
                    }
                    if(imgCurrent.equals("img2")){
                        img2V.setImageBitmap(bm1);
                    }
                    if(imgCurrent.equals("img3")){
                        img3V.setImageBitmap(bm1);
                    }
                    if(imgCurrent.equals("img4")){
                        img4V.setImageBitmap(bm1);
                    }
                    
                    
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * JPEG quality is on a 0 to 100 scale; 50 trades detail for a smaller upload.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }
    
    /**
     * RGB_565 uses 2 bytes per pixel and drops alpha; inSampleSize 4 keeps one pixel in 16;
     * inTempStorage gives the decoder a 100 KB scratch buffer. decodeStream returns null when the
     * stream is not a decodable image.
     */
    public Bitmap InputStream2Bitmap(InputStream is) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;
        bitmapOptions.inSampleSize=4;
        bitmapOptions.inTempStorage = new byte[100 * 1024];
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
        return bitmap;
    }
    
    
    /**
     * Starts the system crop screen on the given image, writing the result to "<slot>_zoom.jpg"
     * instead of returning it in the intent; its result arrives as PHOTORESOULT. If starting
     * fails, the exception is printed and no crop result follows.
     */
    public void startPhotoZoom(Uri uri) {
        Log.d("--------", "startPhotoZoom");
        
        try {
            File file = CommonUtils.getTempFile(imgCurrent+"_zoom.jpg");
            if(file==null){
                return;
            }
            Uri imageUri = Uri.fromFile(file);
            
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("return-data", false);
            intent.putExtra("output", imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("scale", true);
            Log.d("--------", "startPhotoZoom E1");
            
            startActivityForResult(intent, PHOTORESOULT);
            
            Log.d("--------", "startPhotoZoom E2");
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        Log.d("--------", "startPhotoZoom E");
        
    }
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
