/*
 * Builds and sends a reply to an order: the user can type text, hold a button to record a voice
 * clip and add up to eight photos, then submit it all in one request. Touch events on the audio
 * area drive a two-state recorder (IDLE or COMPLETE); a Timer posts a tick each second to a
 * Handler that counts seconds on the UI thread. Photos come back through onActivityResult, go into
 * the shared static bitmaps list shown by the grid, and their saved file paths go into imagemaps.
 * On submit, onClick gathers text, photo files and the audio file, and requestServer2 sends them.
 * The server answer arrives in handMessage, which closes the screen when the reply succeeds.
 */
package com.calrafen.fastinfo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.fastinfo.BaseActivity;
import com.calrafen.fastinfo.FIApplication;
import com.calrafen.fastinfo.R;
import com.calrafen.fastinfo.adapter.GridViewAdapter;
import com.calrafen.fastinfo.net.ImageLoader;
import com.calrafen.fastinfo.urlcontains.UrlConstants;
import com.calrafen.fastinfo.util.AlertDialogUtil;
import com.calrafen.fastinfo.util.AudioRecorder;
import com.calrafen.fastinfo.util.AvatarUtil1;
import com.calrafen.fastinfo.util.JsonCacheUtil;
import com.calrafen.fastinfo.util.JsonUtil;
import com.calrafen.fastinfo.util.MetricsUtil;
import com.calrafen.fastinfo.util.SharedPreferencesUtil;
import com.calrafen.fastinfo.util.StringUtil;
import com.calrafen.fastinfo.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回复
 */
public class NearbyReplyActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    private TextView tvtitlename, tvtitleleft, tvtitleright, tvaudiolength,
            tvtextsecond, tvaudiotimelength;
    private ImageView ivtitleleft, ivaudiocontrol, ivclearaudio;
    private LinearLayout lltitleleft, lltoastrecord;
    private RelativeLayout rlaudioarea, rlchosepicture, rlcover;
    private EditText etwords;
    private Button bttakepic, btsyspic, btcancelpic;
    private View vdivider;
    /**
     * RECORDSTATE only ever holds one of these two values: IDLE allows a new recording to start,
     * and COMPLETE means a kept clip exists and can be played or cleared.
     */
    private static final int IDLE = 0;
    private static final int COMPLETE = 1;
    private String stringpath;
    private MediaRecorder mr;
    private int RECORDSTATE;
    /**
     * Whole seconds counted while the record button is held, one per timer tick; it is reset to 0
     * when a clip is too short or is cleared, and it is sent as videosec.
     */
    private int audiotimelength = 0;
    private AudioRecorder mAudioRecorder;
    private TimerTask mTask;
    private Timer timer;
    /**
     * Created on the main thread, so the TimerTask's messages run here on the UI thread, where the
     * TextView may be updated; the timer thread itself never touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.toString().equals("msg")) {
                audiotimelength++;
                tvaudiotimelength.setText(audiotimelength + "");
            }
        }
    };
    private MediaPlayer mediaPlayer;
    /**
     * Playback position in ms saved on pause; 0 means the next play must reset and re-prepare the
     * player rather than seek.
     */
    private int playingprogress = 0;
    private PackageManager packageManager;
    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;
    /**
     * Empty until a picture result is processed; onActivityResult case 3 derives its file name
     * from whatever path is stored here.
     */
    private String photoImagePath = "";
    /**
     * Camera Uri kept across recreation through onSaveInstanceState, because a camera result may
     * come back with no data Uri of its own.
     */
    private Uri mphotoUri;
    private Bitmap bitmap;
    private Bitmap newrotatebitmap;
    private String billid;// 此回复的订单id
    private File maudioFile;// 存放录音文件
    /**
     * These three are static so initAdapter can rebind the grid from outside an instance; they
     * point at the most recently created activity's objects.
     */
    public static GridViewAdapter gvAdapter;
    /**
     * Keyed by the Bitmap object shown in the grid; the add-photo tile never gets an entry, so
     * only real photos are turned into upload files.
     */
    private Map<Bitmap, String> imagemaps;// 用于存放每张bitmap对应的图片地址
    public static List<Bitmap> bitmaps;
    public static GridView gv;
    private JsonCacheUtil util;
    /**
     * Set only when the launching Intent carries a non-empty key_id; when null, the request is
     * sent without rid.
     */
    private String message_id;

    /**
     * 重写onCreate方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the camera Uri saved by onSaveInstanceState so a result from before recreation
        // can still be handled.
        if (savedInstanceState != null && savedInstanceState.getString("mphotoUri") != null) {
            mphotoUri = Uri.parse(savedInstanceState.getString("mphotoUri"));
        }
        super.onCreate(savedInstanceState);
        // 声明使用自定义标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nearby_reply_layout);
        FIApplication.getInstance().addActivity(this);
        ImageLoader.getInstance(this).clearMemoryCache();
        // The Intent data must be read first, and findViewById must come before initView, which
        // attaches listeners to the views it looks up.
        getIntentData();
        findViewById();
        initView();
        mr = new MediaRecorder();

    }

    /**
     * 重写onSaveInstanceState方法
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null Uri is stored; onCreate checks for the key before parsing it.
        if (mphotoUri != null) {
            outState.putString("mphotoUri", mphotoUri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 重写onResume方法
     */
    @Override
    protected void onResume() {
        System.out.println("===================================onresume方法执行了");
        super.onResume();
    }

    /**
     * 重写onDestroy方法
     */
    @Override
    protected void onDestroy() {
        // Any unsent recording is removed when the screen goes away, whether or not the reply was
        // submitted.
        if (maudioFile != null && maudioFile.exists()) {
            maudioFile.delete();
        }
        // mediaPlayer is created in initView, which onCreate always runs, so it is non-null here.
        mediaPlayer.release();
        mediaPlayer = null;
        //将各种Bitmap所占的内存释放掉
        if (bitmaps != null && bitmaps.size() > 0) {
            // This also recycles the add-photo tile decoded in findViewById, which is the last
            // element of the list.
            for (Bitmap b : bitmaps) {
                if (b != null) {
                    b.recycle();
                }
            }
        }
        if (imagemaps != null && imagemaps.size() > 0) {
            imagemaps.clear();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (newrotatebitmap != null) {
            newrotatebitmap.recycle();
            newrotatebitmap = null;
        }
        super.onDestroy();
    }

    /**
     * 实例化控件
     */
    private void findViewById() {
        tvtitlename = (TextView) findViewById(R.id.tv_title_name);
        tvtitleleft = (TextView) findViewById(R.id.tv_title_left);
        tvtitleright = (TextView) findViewById(R.id.tv_title_right);
        tvaudiolength = (TextView) findViewById(R.id.tv_reply_audiolength);
        tvtextsecond = (TextView) findViewById(R.id.tv_reply_text_second);
        tvaudiotimelength = (TextView) findViewById(R.id.tv_reply_audiotimelength);
        ivtitleleft = (ImageView) findViewById(R.id.iv_title_left);
        ivaudiocontrol = (ImageView) findViewById(R.id.iv_reply_audiocontrol);
        ivclearaudio = (ImageView) findViewById(R.id.iv_reply_clearaudio);
        rlaudioarea = (RelativeLayout) findViewById(R.id.rl_reply_audioarea);
        rlchosepicture = (RelativeLayout) findViewById(R.id.rl_method_choosepicture);
        etwords = (EditText) findViewById(R.id.et_reply_words);
        lltitleleft = (LinearLayout) findViewById(R.id.ll_title_left);
        lltoastrecord = (LinearLayout) findViewById(R.id.ll_toast_record);
        bttakepic = (Button) rlchosepicture
                .findViewById(R.id.take_pictures_btn);
        btsyspic = (Button) rlchosepicture
                .findViewById(R.id.system_pictures_btn);
        btcancelpic = (Button) rlchosepicture
                .findViewById(R.id.cancel_pictures_btn);
        rlcover = (RelativeLayout) rlchosepicture
                .findViewById(R.id.anim_layout);
        vdivider = findViewById(R.id.v_divider);
        gv = (GridView) findViewById(R.id.gv_reply);
        // The list starts with just the add-photo tile; photos are later inserted before it, so
        // the tile stays in the last position that onItemClick checks.
        bitmaps = new ArrayList<Bitmap>();
        Bitmap addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.addphoto);
        bitmaps.add(addBitmap);
        gvAdapter = new GridViewAdapter(this, bitmaps);
        gv.setAdapter(gvAdapter);
        gv.setOnItemClickListener(this);
    }

    /**
     * 初始化信息
     */
    private void initView() {
        // Starting IDLE lets the first ACTION_DOWN on the audio area begin recording.
        RECORDSTATE = IDLE;
        tvtitlename.setText("回复");
        tvtitleleft.setText("返回");
        tvtitleright.setText("提交");
        ivtitleleft.setImageResource(R.drawable.arrow_left);
        lltitleleft.setOnClickListener(this);
        tvtitleright.setOnClickListener(this);
        rlaudioarea.setOnClickListener(this);
        rlaudioarea.setOnTouchListener(this);
        ivaudiocontrol.setOnClickListener(this);
        ivclearaudio.setOnClickListener(this);
        util = new JsonCacheUtil(this);
        mBuilder = new AlertDialog.Builder(this);
        mAlertDialog = mBuilder.create();
        bttakepic.setOnClickListener(this);
        btsyspic.setOnClickListener(this);
        btcancelpic.setOnClickListener(this);
        rlcover.setOnClickListener(this);
        imagemaps = new HashMap<Bitmap, String>();
        // A single player is reused for every playback; its completion listener clears the saved
        // position so the next tap starts from the beginning.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                playingprogress = 0;
                ivaudiocontrol.setImageResource(R.drawable.detail_voice_play);
            }
        });

    }

    /**
     * 实现onClick方法
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_left:
                // Going back discards the recording so it does not stay on disk.
                if (maudioFile != null && maudioFile.exists()) {
                    maudioFile.delete();
                }
                finish();
                break;
            case R.id.tv_title_right:
                // Walks every grid bitmap but keeps only those with a path in imagemaps, which
                // skips the add tile; e.g. two photos plus the tile give two files.
                List<File> picFiles = new ArrayList<File>();
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (imagemaps.containsKey(bitmaps.get(i))) {
                        String filepathString = imagemaps.get(bitmaps.get(i));
                        File file = new File(filepathString);
                        picFiles.add(file);
                    }
                }
                final List<File> audiofiles = new ArrayList<File>();
                if (maudioFile != null && maudioFile.exists()) {
                    System.out.println("音频文件的大小" + maudioFile.length());
                    audiofiles.add(maudioFile);
                }
                // Pictures go under the multipart key file[] and the clip under video; filekeys
                // lists only the keys that have files, in that order.
                final Map<String, List<File>> filesmap = new HashMap<String, List<File>>();
                final List<String> filekeys = new ArrayList<String>();
                if (picFiles != null && picFiles.size() > 0) {
                    filesmap.put("file[]", picFiles);
                    filekeys.add("file[]");
                }
                if (audiofiles != null && audiofiles.size() > 0) {
                    filesmap.put("video", audiofiles);
                    filekeys.add("video");
                }
                // A reply needs at least one of non-blank text, a photo or a recording; otherwise
                // a toast is shown and nothing is sent.
                if (etwords.getText().toString().trim().equals("")
                        && picFiles.size() < 1 && audiofiles.size() < 1) {
                    ToastUtil.shortToast(this, "请填写回复内容");
                    return;
                }
                AlertDialogUtil.showForTwoButton(mAlertDialog,
                        "确认立即回复", 2, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                try {
                                    // The two calls differ only in rid: the message id when one
                                    // was given, otherwise null. requestServer2 throws when uid,
                                    // token or billid is missing, and that is caught below.
                                    if (message_id != null
                                            && !message_id.equals("")) {
                                        requestServer2(SharedPreferencesUtil
                                                        .getUserInfo(
                                                                NearbyReplyActivity.this)
                                                        .getUid(),
                                                SharedPreferencesUtil
                                                        .getUserInfo(
                                                                NearbyReplyActivity.this)
                                                        .getToken(), billid,
                                                etwords.getText().toString()
                                                        .trim(), filesmap,
                                                filekeys, message_id, audiotimelength
                                                        + "");
                                    } else {
                                        requestServer2(SharedPreferencesUtil
                                                        .getUserInfo(
                                                                NearbyReplyActivity.this)
                                                        .getUid(),
                                                SharedPreferencesUtil
                                                        .getUserInfo(
                                                                NearbyReplyActivity.this)
                                                        .getToken(), billid,
                                                etwords.getText().toString()
                                                        .trim(), filesmap,
                                                filekeys, null, audiotimelength
                                                        + "");
                                    }

                                } catch (Exception e) {

                                    System.out
                                            .println("回复接口的请求参数异常！！！！！！！！！！！！！！！！！！！！");
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.iv_reply_audiocontrol:
                // Play and pause do nothing until a recording has been kept.
                if (RECORDSTATE != COMPLETE) {
                    return;
                } else {
                    if (maudioFile.exists()) {
                        if (!(mediaPlayer.isPlaying())) {

                            // Position 0 means a fresh start: reset, load the file and prepare
                            // synchronously; a non-zero position resumes the already prepared
                            // player by seeking.
                            if (playingprogress == 0) {
                                mediaPlayer.reset();
                                try {
                                    System.out
                                            .println(maudioFile
                                                    .getAbsolutePath());
                                    System.out.println(maudioFile.getPath());
                                    mediaPlayer
                                            .setDataSource(maudioFile.getPath());
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ivaudiocontrol
                                        .setImageResource(R.drawable.audio_pause);

                            } else {
                                mediaPlayer.seekTo(playingprogress);
                                mediaPlayer.start();
                                ivaudiocontrol
                                        .setImageResource(R.drawable.audio_pause);

                            }
                        } else {
                            // Pausing stores the position, so the next tap takes the
                            // seek-and-resume branch.
                            mediaPlayer.pause();
                            playingprogress = mediaPlayer
                                    .getCurrentPosition();
                            ivaudiocontrol
                                    .setImageResource(R.drawable.detail_voice_play);

                        }

                    } else {
                        return;
                    }
                }
                break;
            case R.id.iv_reply_clearaudio:
                if (RECORDSTATE != COMPLETE) {
                    return;
                } else {
                    // The player is paused, not stopped; setting playingprogress to 0 below makes
                    // the next playback reset it and load the new file.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ivaudiocontrol
                                .setImageResource(R.drawable.detail_voice_play);

                    }
                    if (maudioFile.exists()) {
                        maudioFile.delete();
                    }
                    // Returning to IDLE and hiding the playback controls lets the user hold the
                    // area to record again.
                    audiotimelength = 0;
                    playingprogress = 0;// 新录音从头播放
                    tvaudiotimelength.setText(audiotimelength + "");
                    RECORDSTATE = IDLE;
                    ivaudiocontrol.setVisibility(View.GONE);
                    tvaudiolength.setVisibility(View.GONE);
                    tvtextsecond.setVisibility(View.GONE);
                    ivclearaudio.setVisibility(View.GONE);
                    vdivider.setVisibility(View.GONE);
                    rlaudioarea
                            .setBackgroundResource(R.drawable.press_talk);

                }
                break;
            // 点击空白处，关闭弹出框
            case R.id.anim_layout:
                rlchosepicture.setVisibility(View.GONE);
                break;
            // 关闭弹出框
            case R.id.cancel_pictures_btn:

                rlchosepicture.setVisibility(View.GONE);
                break;
            case R.id.take_pictures_btn:
                // The Uri returned here is what onActivityResult falls back on when the camera
                // result Intent carries no data Uri.
                mphotoUri = null;
                mphotoUri = AvatarUtil1.camera(this);
                break;
            case R.id.system_pictures_btn:
                AvatarUtil1.localPic(this);
                break;

            default:
                break;
        }
    }

    /**
     * 实现onTouch方法，按住录音，松开结束录音
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_reply_audioarea:
                // Once a clip is kept, touches are swallowed until it is cleared, so a second
                // recording cannot overwrite it.
                if (RECORDSTATE == COMPLETE) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Recording starts only from IDLE; the shown counter starts from the
                        // current audiotimelength, which is 0 after any reset.
                        if (RECORDSTATE == IDLE) {

                            tvaudiotimelength.setText(audiotimelength + "");
                            lltoastrecord.setVisibility(View.VISIBLE);
                            mAudioRecorder = new AudioRecorder(this);
                            mAudioRecorder.startRecord();
                            timer = new Timer();
                            mTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.obj = "msg";
                                    mHandler.sendMessage(msg);

                                }
                            };
                            // The first tick comes 500 ms after pressing and then one every 1000
                            // ms, so holding for 2.7 s gives ticks at 0.5, 1.5 and 2.5 s, a count
                            // of 3.
                            timer.schedule(mTask, 500, 1000);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture is handled the same way as lifting the finger: the
                        // recorder stops and the clip is kept or discarded by length.
                        stringpath = mAudioRecorder.stopRecord();
                        System.out.println("录音文件的存放位置==================" + stringpath);
                        // Counts of 2 or less are dropped: a hold of about 2.4 s yields ticks at
                        // 0.5 and 1.5 s only, so the file is deleted and the count goes back to 0.
                        if (audiotimelength <= 2) {// 如果时间未到，录音未完成，不发送
                            audiotimelength = 0;
                            if (stringpath == null
                                    || stringpath.trim().equals("")) {
                                ToastUtil.shortToast(this, "时长过短，录音失败");
                            } else {
                                maudioFile = new File(stringpath);
                                maudioFile.delete();
                                ToastUtil.shortToast(this, "时长过短，录音失败");
                            }
                        } else {// 录音有效，显示播放控件
                            maudioFile = new File(stringpath);
                            rlaudioarea
                                    .setBackgroundResource(R.drawable.detail_voice_bg);
                            ivaudiocontrol.setVisibility(View.VISIBLE);
                            tvaudiolength.setVisibility(View.VISIBLE);
                            tvtextsecond.setVisibility(View.VISIBLE);
                            ivclearaudio.setVisibility(View.VISIBLE);
                            vdivider.setVisibility(View.VISIBLE);
                            tvaudiolength.setText(audiotimelength + "");
                            RECORDSTATE = COMPLETE;
                        }
                        // The timer is cancelled on every release, so the seconds count stops
                        // growing whether the clip was kept or dropped.
                        timer.cancel();
                        timer = null;
                        tvaudiotimelength.setText(audiotimelength + "");
                        lltoastrecord.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 抬起说明此时用户需要播放所录制的音频
                        stringpath = mAudioRecorder.stopRecord();
                        System.out.println("录音文件的存放位置==================" + stringpath);
                        // Same length rule as for ACTION_CANCEL: 3 or more counted seconds keep
                        // the clip and switch the area to playback mode.
                        if (audiotimelength <= 2) {// 如果时间未到，录音未完成，不发送
                            audiotimelength = 0;
                            if (stringpath == null
                                    || stringpath.trim().equals("")) {
                                ToastUtil.shortToast(this, "时长过短，录音失败");
                            } else {
                                maudioFile = new File(stringpath);
                                maudioFile.delete();
                                ToastUtil.shortToast(this, "时长过短，录音失败");
                            }
                        } else {// 录音有效，显示播放控件
                            maudioFile = new File(stringpath);
                            rlaudioarea
                                    .setBackgroundResource(R.drawable.detail_voice_bg);
                            ivaudiocontrol.setVisibility(View.VISIBLE);
                            tvaudiolength.setVisibility(View.VISIBLE);
                            tvtextsecond.setVisibility(View.VISIBLE);
                            ivclearaudio.setVisibility(View.VISIBLE);
                            vdivider.setVisibility(View.VISIBLE);
                            tvaudiolength.setText(audiotimelength + "");
                            RECORDSTATE = COMPLETE;
                        }
                        timer.cancel();
                        timer = null;
                        tvaudiotimelength.setText(audiotimelength + "");
                        lltoastrecord.setVisibility(View.GONE);
                        break;
                }
                break;

            default:
                break;
        }

        // Always consuming the event means this listener receives the whole gesture, from
        // ACTION_DOWN through ACTION_UP or ACTION_CANCEL, for the audio area.
        return true;
    }

    // 重写onActivityResult()方法用来在选择相册后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is let through even with null data, so the camera path can fall back on
        // the saved mphotoUri; any other code needs a result Intent.
        if (requestCode == 1 || data != null) { // 返回码是1或选择的数据不为空
            switch (requestCode) {

                // The returned bitmap is saved under the file name taken from photoImagePath, and
                // its saved path is recorded so that submit can upload it.
                case 3: // 取出相机返回码
                    Bitmap photo = data.getParcelableExtra("data");
                    if (photo != null) {
                        String newBmpPath;// 新的bitmap的地址
                        try {
                            newBmpPath = util.getImgPath(StringUtil
                                    .getFileName(photoImagePath));
                            util.saveBitmap(StringUtil
                                    .getFileName(photoImagePath), photo);
                            imagemaps.put(photo, newBmpPath);
                            // Inserting at index 0 keeps the add-photo tile last; rebinding the
                            // adapter makes the grid redraw with the new item.
                            bitmaps.add(0, photo);
                            gv.setAdapter(gvAdapter);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // No break, on purpose: a gallery result takes the picture Uri from the Intent and
                // then runs the same path handling as case 1.
                case 2: // 取出相册返回码
                    mphotoUri = data.getData();
                    // 继续按图片路径处理
                case 1: // 处理拍照或相册返回的图片
                    // A Uri in the result overrides the saved camera Uri; when there is none, the
                    // mphotoUri set in onClick or restored in onCreate is used.
                    if (data != null && data.getData() != null) {
                        mphotoUri = data.getData();
                    }

                    System.out.println("mPhotoUri ======= "
                            + mphotoUri.toString());
                    rlchosepicture.setVisibility(View.GONE);
                    // 根据图片的Uri获取这张图片在系统文件中的路径
                    photoImagePath = AvatarUtil1.getImagePath(this, mphotoUri);
                    System.out.println("photoImagePath ======= "
                            + photoImagePath);
                    // The picture is compressed from its file, turned by the angle
                    // readPictureDegree reports, saved again under the same file name, and the
                    // saved copy's Uri is handed to AvatarUtil1.galleryPhoto; this branch does not
                    // add anything to the grid itself.
                    if (photoImagePath != null
                            && !TextUtils.isEmpty(photoImagePath)) {
                        bitmap = AvatarUtil1
                                .compressImageFromFile(photoImagePath); // 根据路径对图片进行压缩

                        int degree = AvatarUtil1.readPictureDegree(photoImagePath);
                        newrotatebitmap = AvatarUtil1.rotate(bitmap, degree);
                        System.out.println("旋转了多少度 ===== "
                                + degree);
                        File newFile = new File(photoImagePath);
                        if (newFile.exists()) {
                            try {
                                util.saveBitmap(StringUtil
                                        .getFileName(photoImagePath),
                                        newrotatebitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The saved copy is used only if it really exists, so a failed
                            // saveBitmap above skips the galleryPhoto step.
                            String newBmpPath = util.getImgPath(StringUtil
                                    .getFileName(photoImagePath));
                            File file = new File(newBmpPath);
                            if (file.exists()) {
                                mphotoUri = Uri.fromFile(file);
                                System.out.println("新读取的mPhotoUri ------ "
                                        + mphotoUri.toString());
                                if (mphotoUri != null) {
                                    AvatarUtil1.galleryPhoto(this, mphotoUri);

                                }

                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取intent传递的数据
     */
    private void getIntentData() {
        // The Intent is expected to carry extras with an id entry; billid is later required by
        // requestServer2.
        Intent fromintent = getIntent();
        Bundle mBundle = fromintent.getExtras();
        billid = mBundle.getString("id");

        Log.e("id  信息对了吗？？？", billid + "订单id");
        // key_id is optional, and an empty value is treated as absent, leaving message_id null.
        if (mBundle.containsKey("key_id")) {
            if (mBundle.getString("key_id") != null
                    && !mBundle.getString("key_id").equals("")) {
                message_id = mBundle.getString("key_id");
                Log.e("id  信息对了吗？？？", message_id + "信息id");
            }

        }
    }

    /**
     * 向服务器请求回复
     */
    private void requestServer2(String uid, String token, String id,
                                String text, Map<String, List<File>> filemaps, List<String> filekeys,
                                String rid, String videosec) throws Exception {
        // Missing credentials or order id make this throw before any request is built; the caller
        // catches the exception and sends nothing.
        if (uid == null || uid.trim().equals("") || token == null
                || token.trim().equals("")) {
            throw new Exception("用户认证信息缺失uid或token");
        }
        if (id == null || id.trim().equals("")) {
            throw new Exception("缺失订单id");
        }

        String replyurl = UrlConstants.USER_REPLY_URL;
        Map<String, String> replymap = new HashMap<String, String>();
        replymap.put("uid", uid);
        replymap.put("token", token);
        // The billid field is sent here; callers pass that same value as id, so the check above
        // covers it.
        replymap.put("id", billid);
        // The length is sent only for a real recording; a count of 0, as after a cleared or
        // discarded clip, is left out.
        if (videosec != null && !videosec.equals("") && !videosec.equals("0")) {
            replymap.put("videosec", videosec);
        }
        if (text != null && !text.trim().equals("")) {
            replymap.put("text", text);
        }
        if (rid != null && !rid.trim().equals("")) {
            replymap.put("rid", rid);
        }
        // With no files, a plain request with just the parameters is sent; otherwise the multipart
        // upload carries the files under the given keys along with the same parameters.
        if (filekeys == null || filekeys.size() < 1 || filemaps == null
                || filemaps.size() < 1) {
            requestJson(this, USER_REPLY_CODE, replyurl, replymap);
        } else {
            requestUploadImagesRadio(this, USER_REPLY_CODE, replyurl,
                    filemaps, replymap, filekeys, true);
        }
    }

    /**
     * 实现接口中的handMessage方法
     */
    @Override
    public void handMessage(Message msg) {
        // The server reply is read from the message data under the key USER_REPLY_CODE; empty or
        // [] replies are ignored.
        String replyjson = msg.getData().getString("USER_REPLY_CODE");
        if (replyjson != null && !replyjson.trim().equals("")) {
            if (!replyjson.trim().equals("[]")) {
                System.out.println("回复接口返回的数据=====" + replyjson);
                int replystatus = JsonUtil.getIntValue(replyjson,
                        "code");
                // Code 1 closes the screen after the success toast and code 0 shows a failure
                // toast; any other code gives no feedback.
                if (replystatus == 1) {
                    ToastUtil.shortToast(this, "回复成功");
                    finish();
                }
                if (replystatus == 0) {
                    ToastUtil.shortToast(this, "回复失败");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only a tap on the last cell, the add-photo tile, opens the picture chooser; taps on
        // photos do nothing.
        if (arg2 == bitmaps.size() - 1) {
            // The list holds the add tile plus the photos, so a size of 9 means eight photos are
            // already attached.
            if (bitmaps.size() >= 9) {
                ToastUtil.shortToast(this, "最多上传8张图片");
            } else {
                MetricsUtil.hideSoftInput(this, etwords);
                etwords.clearFocus();
                rlchosepicture.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Rebinds the static grid to its static adapter so it redraws after the shared bitmaps list
     * has changed.
     */
    public static void initAdapter() {
        gv.setAdapter(gvAdapter);
    }

}
