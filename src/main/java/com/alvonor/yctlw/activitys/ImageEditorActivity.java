/*
 * Lets the user annotate an image and submit it, or a held-down voice recording, as an error
 * report tied to a course. onCreate sets the orientation, reads the course extras and decodes the
 * image given by the intent URI, downsampled to about 1024 pixels, into the IMGView. Tool buttons
 * switch IMGView modes and pen colour through initModeBg and initColor, which share the modeType
 * and colorType state. Uploading goes submitMp3 then submitError: the file is posted first, and
 * the URL in the reply is then sent with the course fields, while one LoadingDialog stays shown
 * across both requests.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.ShareVo;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SyntheticAudioGson;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.alvonor.yctlw.share.ShareActivity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.imageedit.ImageEditSeekbar;
import com.alvonor.yctlw.views.imageedit.core.IMGMode;
import com.alvonor.yctlw.views.imageedit.core.IMGText;
import com.alvonor.yctlw.views.imageedit.core.util.IMGUtils;
import com.alvonor.yctlw.views.imageedit.view.IMGTextEditDialog;
import com.alvonor.yctlw.views.imageedit.view.IMGView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * Serves as the click listener for every toolbar button, the text dialog callback that places
 * stickers, and the touch-down listener of the editor view.
 */
public class ImageEditorActivity extends BaseActivity implements View.OnClickListener, IMGTextEditDialog.Callback, IMGView.OnDownListener {
    /**
     * With MAX_HEIGHT, the size above which the source image is decoded with a larger sample size.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;
    private IMGView imageEditView;
    private ImageButton back;
    private ImageButton share;
    private ImageButton editDoodle;
    private ImageButton editSave;
    private ImageButton editBack;
    private IMGTextEditDialog mTextDialog;
    private ImageButton editText;
    private ImageButton editSquare;
    private ImageButton editArrow;
    /**
     * Index of the highlighted drawing tool: 0 doodle, 1 rectangle, 2 arrow, -1 none; it starts at
     * 0.
     */
    private int modeType;//正在使用的编辑模式
    private LinearLayout colorBg;
    private TextView editColorCancal;
    private TextView editColorSure;
    private CircleImageView color1;
    private CircleImageView color2;
    private CircleImageView color3;
    private CircleImageView color4;
    private CircleImageView color5;
    private CircleImageView color6;
    private CircleImageView color7;
    /**
     * Index into colors and into the color1..color7 rings of the current pen colour; it starts at
     * 0, so picking the first colour first does nothing.
     */
    private int colorType;

    /**
     * Ordered to match color1..color7 and colorBg1..colorBg7, so one index selects the button, its
     * ring and the value passed to setPenColor.
     */
    private int[] colors = new int[]{
            R.color.red,
            R.color.black,
            R.color.background,
            R.color.FFE56F,
            R.color.S85F9AD,
            R.color.blue,
            R.color.C188D0
    };
    private ImageView colorBg1;
    private ImageView colorBg2;
    private ImageView colorBg3;
    private ImageView colorBg4;
    private ImageView colorBg5;
    private ImageView colorBg6;
    private ImageView colorBg7;
    /**
     * File path of the source image, used for decoding and for the media delete in onDestroy.
     */
    private String path;
    /**
     * Course id, read from the intent; used in recording file names and sent as courseid in the
     * report.
     */
    private String mId;
    private String lrcType;
    private String time;
    private LoadingDialog dialog;
    /**
     * Set on touch-down of the record button and set to null if start fails, so the touch-up
     * handler can tell whether a recording is running.
     */
    private MP3Recorder mp3Recorder;
    private File mp3File;
    /**
     * Timestamp taken at touch-down and reused at touch-up, so the uploaded name matches the file
     * that was recorded.
     */
    private String systemTime;
    /**
     * Read from the "screenType" intent extra and passed on to ShareActivity.
     */
    private int screenType;//0横屏，1竖屏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        screenType = getIntent().getIntExtra("screenType", 0);
        // For 0, only a portrait device is forced to landscape; any other value always forces
        // portrait.
        if (screenType == 0){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){//用户角度位竖屏需要强制转为横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mId = getIntent().getStringExtra("mId");
        lrcType = getIntent().getStringExtra("lrcType");
        time = getIntent().getStringExtra("time");
        // Views must be bound before decoding, because the decoded bitmap goes into imageEditView.
        initView();
        Uri uri = getIntent().getData();
        path = Utils.getRealFilePath(getApplicationContext(), uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        // The first decode only fills outWidth and outHeight; the second decode below produces the
        // bitmap.
        opts.inJustDecodeBounds = true;
        Bitmap srcBitmap = BitmapFactory.decodeFile(path, opts);
        // 注意，假设图片大于需求的大小，才需要设置inSampleSize
        if (opts.outWidth > MAX_WIDTH) {
            // For example, a 3000-pixel-wide image gives 3000/1024 ≈ 2.93, which rounds to 3 and
            // is passed to IMGUtils.inSampleSize.
            opts.inSampleSize = IMGUtils.inSampleSize(Math.round(opts.outWidth * 1.0F / MAX_WIDTH));
        }
        if (opts.outHeight > MAX_HEIGHT) {
            // The larger sample size of the two sides is kept, so the side that exceeds its limit
            // by more decides the scaling.
            opts.inSampleSize = Math.max(opts.inSampleSize,
                    IMGUtils.inSampleSize(Math.round(opts.outHeight * 1.0F / MAX_HEIGHT)));
        }
        opts.inJustDecodeBounds = false;
        srcBitmap = BitmapFactory.decodeFile(path, opts);
        // If decoding fails, the editor is left without an image.
        if (srcBitmap != null) {
            imageEditView.setImageBitmap(srcBitmap);
        }
    }

    /**
     * Binds all views and sets this activity as the listener for every button and colour ring, the
     * seek bar and IMGView touch-downs.
     */
    private void initView() {
        imageEditView = (IMGView) findViewById(R.id.image_editor_view);
        back = (ImageButton) findViewById(R.id.image_editor_back);
        share = (ImageButton) findViewById(R.id.image_editor_share);
        editDoodle = (ImageButton) findViewById(R.id.edit_doodle);
        editText = (ImageButton) findViewById(R.id.edit_text);
        editSquare = (ImageButton) findViewById(R.id.edit_square);
        editArrow = (ImageButton) findViewById(R.id.edit_arrow);
        ImageButton editRecord = (ImageButton) findViewById(R.id.edit_record);
        editSave = (ImageButton) findViewById(R.id.edit_save);
        editBack = (ImageButton) findViewById(R.id.edit_back);
        ImageEditSeekbar editSeekbar = (ImageEditSeekbar) findViewById(R.id.edit_seekbar);
        colorBg = (LinearLayout) findViewById(R.id.edit_color_bg);
        editColorCancal = (TextView) findViewById(R.id.edit_color_cancal);
        editColorSure = (TextView) findViewById(R.id.edit_color_sure);
        color1 = (CircleImageView) findViewById(R.id.edit_color_1);
        color2 = (CircleImageView) findViewById(R.id.edit_color_2);
        color3 = (CircleImageView) findViewById(R.id.edit_color_3);
        color4 = (CircleImageView) findViewById(R.id.edit_color_4);
        color5 = (CircleImageView) findViewById(R.id.edit_color_5);
        color6 = (CircleImageView) findViewById(R.id.edit_color_6);
        color7 = (CircleImageView) findViewById(R.id.edit_color_7);
        colorBg1 = (ImageView) findViewById(R.id.edit_color_bg_1);
        colorBg2 = (ImageView) findViewById(R.id.edit_color_bg_2);
        colorBg3 = (ImageView) findViewById(R.id.edit_color_bg_3);
        colorBg4 = (ImageView) findViewById(R.id.edit_color_bg_4);
        colorBg5 = (ImageView) findViewById(R.id.edit_color_bg_5);
        colorBg6 = (ImageView) findViewById(R.id.edit_color_bg_6);
        colorBg7 = (ImageView) findViewById(R.id.edit_color_bg_7);
        share.setOnClickListener(this);
        back.setOnClickListener(this);
        editDoodle.setOnClickListener(this);
        editText.setOnClickListener(this);
        editSquare.setOnClickListener(this);
        editArrow.setOnClickListener(this);
        editRecord.setOnClickListener(this);
        editSave.setOnClickListener(this);
        editBack.setOnClickListener(this);
        color1.setOnClickListener(this);
        color2.setOnClickListener(this);
        color3.setOnClickListener(this);
        color4.setOnClickListener(this);
        color5.setOnClickListener(this);
        color6.setOnClickListener(this);
        color7.setOnClickListener(this);
        editColorCancal.setOnClickListener(this);
        editColorSure.setOnClickListener(this);
        // The seek bar value is passed straight to the editor as the pen width.
        editSeekbar.setOnSeekbarListener(progress -> {
            imageEditView.setPenWidth(progress);
        });
        imageEditView.setOnDownListener(this);
        // A hold-to-record gesture: down starts an MP3 recording, up stops and uploads it, cancel
        // stops it without uploading.
        editRecord.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Toast.makeText(getApplicationContext(), "开始录音", Toast.LENGTH_SHORT).show();

                    systemTime = Utils.getSystemTime(0);
                    // Creates the Record folder under the user directory if it does not exist, so
                    // the recorder can write its file there.
                    File file = new File(MusicUtil.getUserDir() + "Record");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The file is named courseId_timestamp.mp3, and the same name is used for the
                    // upload.
                    mp3File = new File(MusicUtil.getUserDir() + "Record", mId + "_" + systemTime + ".mp3");

                    mp3Recorder = new MP3Recorder(mp3File);
                    //开始录音
                    try {
                        mp3Recorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Clearing the recorder makes the later ACTION_UP skip both stopping and
                        // uploading.
                        mp3Recorder = null;
                        Toast.makeText(getApplicationContext(), "录音失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mp3Recorder != null) {
                        mp3Recorder.stop();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mp3Recorder == null) {
                        break;
                    }
                    //结束录音
                    mp3Recorder.stop();
                    // The "录音" content label makes submitError send the uploaded URL under the
                    // fileurl parameter.
                    submitMp3(mId + "_" + systemTime + ".mp3", mp3File, "录音");
                    break;
            }
            // Consuming every event keeps this listener receiving the rest of the gesture,
            // including ACTION_UP.
            return true;
        });
    }

    /**
     * Builds a loading dialog that cannot be dismissed by the user; it is kept in dialog and
     * reused by later uploads.
     */
    private void initLoadingDialog1() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("上传中....")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * Picks the action by comparing the clicked view against the stored buttons; tool buttons go
     * through initModeBg before changing the IMGView mode.
     */
    @Override
    public void onClick(View v) {
        if (v == editDoodle) {//涂鸦
            initModeBg(0);
            imageEditView.setMode(IMGMode.DOODLE);
        } else if (v == editBack) {//撤销
            imageEditView.undoMode();
        } else if (v == editText) {//加字
            // The text dialog is built on first use and then reused; its result comes back through
            // onText.
            if (mTextDialog == null) {
                mTextDialog = new IMGTextEditDialog(this, this);
            }
            mTextDialog.show();
        } else if (v == editSquare) {//矩形
            initModeBg(1);
            imageEditView.setMode(IMGMode.RECT);
        } else if (v == editArrow) {//箭头
            initModeBg(2);
            imageEditView.setMode(IMGMode.ARROW);
        } else if (v == editSave) {//保存
            // Saves the edited image to disk, then uploads it as a "图片" report; a successful
            // report of this kind closes the activity.
            String newImageUrl = saveBitmap();
            File file = new File(newImageUrl);
            submitMp3(file.getName(), file, "图片");
        } else if (v == color1) {//红
            initColor(0);
        } else if (v == color2) {//黑
            initColor(1);
        } else if (v == color3) {
            initColor(2);
        } else if (v == color4) {//黄
            initColor(3);
        } else if (v == color5) {//绿
            initColor(4);
        } else if (v == color6) {//蓝
            initColor(5);
        } else if (v == color7) {//紫
            initColor(6);
        } else if (v == editColorSure || v == editColorCancal) {//确定或取消
            colorBg.setVisibility(View.GONE);
        } else if (v == back) {//返回
            finish();
        } else if (v == share) {//分享
            String newImageUrl = saveBitmap();
            Intent intent2 = new Intent(getApplicationContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            shareVo.setShareImgUrl(newImageUrl);
            shareVo.setShareType(0);
            intent2.putExtra("bean", shareVo);
            intent2.putExtra("screenType", screenType);
            // Opens the share screen for a freshly saved copy of the edited image, passing the
            // orientation choice through and using request code 8.
            startActivityForResult(intent2, 8);
        }
    }

    @Override
    public void onText(IMGText text) {
        imageEditView.addStickerText(text);
    }

    /**
     * Moves the selection ring from the old colour to the new one and applies the matching entry
     * of colors as the pen colour.
     */
    private void initColor(int newColorType) {
        // Selecting the current colour again changes nothing.
        if (newColorType == colorType) {
            return;
        }
        switch (colorType) {
            case 0:
                colorBg1.setVisibility(View.INVISIBLE);
                break;
            case 1:
                colorBg2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                colorBg3.setVisibility(View.INVISIBLE);
                break;
            case 3:
                colorBg4.setVisibility(View.INVISIBLE);
                break;
            case 4:
                colorBg5.setVisibility(View.INVISIBLE);
                break;
            case 5:
                colorBg6.setVisibility(View.INVISIBLE);
                break;
            case 6:
                colorBg7.setVisibility(View.INVISIBLE);
                break;
        }
        switch (newColorType) {
            case 0:
                colorBg1.setVisibility(View.VISIBLE);
                break;
            case 1:
                colorBg2.setVisibility(View.VISIBLE);
                break;
            case 2:
                colorBg3.setVisibility(View.VISIBLE);
                break;
            case 3:
                colorBg4.setVisibility(View.VISIBLE);
                break;
            case 4:
                colorBg5.setVisibility(View.VISIBLE);
                break;
            case 5:
                colorBg6.setVisibility(View.VISIBLE);
                break;
            case 6:
                colorBg7.setVisibility(View.VISIBLE);
                break;
        }
        colorType = newColorType;
        // colorType is updated before the lookup, so the pen gets the newly chosen colour.
        imageEditView.setPenColor(colors[colorType]);
    }

    /**
     * Tapping the active tool toggles the colour bar; tapping another tool resets the old tool's
     * icon to its _1 drawable and shows the new one's _2 drawable.
     */
    private void initModeBg(int newModeType) {
        //现在要显示的编辑模式与正在使用的编辑模式相同，则切换颜色选择栏的显示
        if (modeType == newModeType && modeType != -1) {
            if (colorBg.getVisibility() == View.VISIBLE) {
                colorBg.setVisibility(View.GONE);
            } else {
                colorBg.setVisibility(View.VISIBLE);
            }
            return;
        }
        switch (modeType) {
            case 0:
                editDoodle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_doodle_1));
                break;
            case 1:
                editSquare.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_square_1));
                break;
            case 2:
                editArrow.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_arrow_1));
                break;
        }
        switch (newModeType) {
            case 0:
                editDoodle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_doodle_2));
                break;
            case 1:
                editSquare.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_square_2));
                break;
            case 2:
                editArrow.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_arrow_2));
                break;
        }
        // For -1, the old tool icon has been reset and no new icon is highlighted.
        modeType = newModeType;
    }

    /**
     * Writes the editor's rendered bitmap as <timestamp>.png into the errorImages folder of the
     * user directory and returns the path from Utils.saveBitmap.
     */
    private String saveBitmap() {
        Bitmap newBitmap = imageEditView.saveBitmap();
        String userDir = MusicUtil.getUserDir();
        String error = userDir + "errorImages";
        String systemTime = Utils.getSystemTime(0);
        return Utils.saveBitmap(newBitmap, error, systemTime + ".png");
    }

    /**
     * Called by IMGView on a touch-down with a mode code: -1 hides an open colour bar, 6 clears
     * the active tool.
     */
    @Override
    public void onDown(int imgMode) {
        if (imgMode == -1) {
            if (colorBg.getVisibility() == View.VISIBLE) {
                colorBg.setVisibility(View.GONE);
            }
        } else if (imgMode == 6) {
            // Passing -1 resets the highlighted tool icon and sets modeType to -1 before the
            // editor mode becomes NONE.
            initModeBg(-1);
            imageEditView.setMode(IMGMode.NONE);
        }
    }

    /**
     * First step of a report: uploads the file, and on success passes the returned URL to
     * submitError with the same content label.
     */
    private void submitMp3(final String fileName, File file, final String content) {
        // The dialog is made on the first upload and shown again for later ones.
        if (dialog == null) {
            initLoadingDialog1();
        } else {
            dialog.show();
        }
        YcPostBuild.post()
                .url("https://api.courseapp.example/api_upload/service")
                .addParams("file", "file")
                .addFile("file", fileName, file)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传" + content + "失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("uploadFile", response);
                        RequestResult syntheticAudioGson = new Gson().fromJson(response, new TypeToken<RequestResult<SyntheticAudioGson>>() {
                        }.getType());
                        // Return code "0" means the upload worked; the dialog stays up, and
                        // submitError dismisses it when the report finishes.
                        if (syntheticAudioGson.ret.equals("0")) {
                            String url = ((SyntheticAudioGson) syntheticAudioGson.data).url;
                            submitError(url, content);
                        } else if ("2000".equals(syntheticAudioGson.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), "上传" + content + "错误", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                })
                .Build();
    }

    //提交报错
    private void submitError(String value, final String content) {
        // The content label decides the parameter name: "图片" sends the URL as picture, any other
        // label as fileurl.
        String name = "";
        if (content.equals("图片")) {
            name = "picture";
        } else {
            name = "fileurl";
        }
        // Posts the report with the course id, type and time from the intent extras, the content
        // label and the uploaded file URL.
        YcPostBuild.post()
                .url("https://api.courseapp.example/api_product/error")
                .addParams("courseid", mId)
                .addParams("type", lrcType)
                .addParams("times", time)
                .addParams("content", content)
                .addParams(name, value)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "提交失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The dialog is dismissed first on every response, ending the loading
                        // state that began in submitMp3.
                        dialog.dismiss();
                        RequestResult userFedBackListGsonRequestResult = new Gson().fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                        }.getType());
                        if (userFedBackListGsonRequestResult.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "已提交,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                            // Only image reports close the editor after success; after a recording
                            // report the user stays and can keep editing.
                            if (content.equals("图片")) {
                                finish();
                            }
                        } else if ("2000".equals(userFedBackListGsonRequestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), "报错失败," + userFedBackListGsonRequestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();
    }

    /**
     * Removes the entry for the source image from the external MediaStore images table.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(path)) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // The row is matched on its DATA column being equal to the source file path.
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
    }
}
