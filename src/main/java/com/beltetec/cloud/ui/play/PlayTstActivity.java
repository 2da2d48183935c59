/*
 * Streams a cloud-phone instance into a render view. onCreate reads the Instant extra and checks
 * camera and microphone permissions, then asks PlayViewModel to join the room. When a successful
 * PlayResult arrives, its base64 token starts a streaming client bound to csRender, with listeners
 * for render, state, events and network stats. The loading dialog opened by joinRoom closes on the
 * first rendered frame, on a join error or on a streaming error. Lifecycle callbacks pause, resume
 * and release the render and client, and the back and volume keys are intercepted.
 */
package com.beltetec.cloud.ui.play;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cheersu.cstreamingsdk.api.CStreamingClient;
import com.cheersu.cstreamingsdk.api.CStreamingClientFactory;
import com.cheersu.cstreamingsdk.api.CStreamingListener;
import com.cheersu.cstreamingsdk.api.CStreamingRender;
import com.cheersu.cstreamingsdk.api.CStreamingState;
import com.cheersu.cstreamingsdk.api.CStreamingStateObserver;
import com.cheersu.cstreamingsdk.api.InitializationParameters;
import com.cheersu.cstreamingsdk.api.StatInfoObserver;
import com.elvishew.xlog.XLog;
import com.beltetec.cloud.R;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.component.LoadingDialog;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.databinding.ActivityTstPlayBinding;
import com.beltetec.cloud.ui.dialog.MenuDialogFragment;
import com.beltetec.cloud.ui.dialog.MenuGroupFragment;
import com.beltetec.cloud.ui.home.InstanceViewModel;
import com.beltetec.cloud.util.SpUtils;
import com.xuexiang.xui.utils.XToastUtils;

public class PlayTstActivity extends BaseActivity implements StatInfoObserver {
    ActivityTstPlayBinding binding;

    private CStreamingRender csRender;
    /**
     * Streaming client for the current join. It is replaced on each successful PlayResult and left
     * in onDestroy, and it is null before the first join and after leave.
     */
    private CStreamingClient mClient;
    /**
     * Token from the latest successful join, taken from the JoinRoom base64 string and handed to
     * startStreaming.
     */
    private String clientToken;
    /**
     * Instance read from the launching Intent. Once onCreate's check passes, its instance code is
     * non-empty and is the join target.
     */
    private Instants.Instant mInstant;


    private PlayViewModel playViewModel;

    /**
     * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long mBackPressed;
    /**
     * Window in ms within which a second back press finishes the activity.
     */
    private static final int TIME_INTERVAL = 2000;
    private Vibrator mVibrator;

    private LoadingDialog loading;

    private boolean isDestroy = false;
    /**
     * True between onPause and onResume. onKeyDown stops forwarding volume keys while it is set,
     * and onResume uses it to decide whether to restart media.
     */
    private boolean isPaused = false;

    private MenuDialogFragment menuDialogFragment;
    private MenuGroupFragment menuGroupFragment;
    private InstanceViewModel homeViewModel;

    /**
     * Render callbacks, attached to csRender in onCreate before any client exists.
     */
    private final CStreamingRender.RenderEventListener renderEventListener = new CStreamingRender.RenderEventListener() {
        @Override
        public void onFirstFrameRendered() {
            XLog.i("onFirstFrameRendered: -----------------------------------");
            // The first frame means the stream is visible, so the loading dialog shown by joinRoom
            // is closed here.
            new Thread(() -> {
                if (loading != null) {
                    loading.dismiss();
                }
            }).start();
        }

        @Override
        public void onFrameResolutionChanged(int width, int height, int rotation) {
            new Thread(() -> XLog.i("onFrameResolutionChanged: " + width + "x" + height + " " + rotation)).start();
        }

    };

    /**
     * Connection state and error callbacks from the client, registered in startStreaming for each
     * new client.
     */
    private final CStreamingStateObserver streamingStateObserver = new CStreamingStateObserver() {
        @Override
        public void onState(CStreamingState state) {
            XLog.i("CStreamingStateObserver onState: " + state);
            // Only ICE_CONNECTED changes anything; every other state is just logged. onError
            // closes the loading dialog and shows the error.
            if (state == CStreamingState.C_STREAMING_STATE_ICE_NEED_LEAVE_ROOM) {
                XLog.e("后台根据需要通知当前客户端退出");
            } else if (state == CStreamingState.C_STREAMING_STATE_ICE_NEED_REJOIN) {
                XLog.e("sdk 内部网络断线后会重连，但是重连失败做出的通知");
            } else if (state == CStreamingState.C_STREAMING_STATE_SIGNALING_DISCONNECTED) {
                XLog.e("websocket 连接断线通知");
            } else if (state == CStreamingState.C_STREAMING_STATE_ICE_DISCONNECTED) {
                XLog.e("ICE 连接断线通知");
            } else if (state == CStreamingState.C_STREAMING_STATE_ICE_CONNECTED) {
                XLog.e("CStreamingState ICE 连接连线成功通知");
                // The full-screen preference is read on every successful connect, so a changed
                // setting applies at the next connect; it defaults to false.
                boolean full = SpUtils.getBoolean(PlayTstActivity.this,"cloud_full_screen",false);
                // 全屏时使用缩放模式 3，否则使用模式 0
                runOnUiThread(() -> csRender.setResizeMode(full ? 3 : 0));
            }
        }

        @Override
        public void onError(int errorCode, String info) {
            XLog.e("错误通知");
            // The toast appends the SDK's error code and info text after the fixed prefix.
            runOnUiThread(() -> {
                if (loading != null) {
                    loading.dismiss();
                }
                XToastUtils.toast("连接云手机失败 " + errorCode + " " + info, Toast.LENGTH_SHORT);
            });
        }
    };

    /**
     * Client event callbacks that are only logged; registered in startStreaming.
     */
    private CStreamingListener cStreamingListener = new CStreamingListener(){
        @Override
        public void onScreenshot(String filePath) {
            XLog.i("onScreenshot   "+filePath);
        }

        @Override
        public void onClipboardChanged(String text) {
            XLog.i("onClipboardChanged   "+text);
        }

        @Override
        public void onNoOperNotify(long timeout) {
            XLog.i("onNoOperNotify   "+timeout);
        }

        @Override
        public void onInputMethodType(int inputMethodType, boolean isShow) {
            XLog.i("onInputMethodType   "+inputMethodType+"  "+isShow);
        }

        @Override
        public void onSendTransparentMessage(String msg) {
            XLog.i("onSendTransparentMessage   "+msg);
        }

        @Override
        public void onTransparentMessageNotify(String taskId, String msg) {
            XLog.i("onTransparentMessageNotify   "+taskId+"  "+msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityTstPlayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        isDestroy = false;
        isPaused = false;
        // Both view models get this activity as context. PlayViewModel needs it set before
        // joinRoom, because it reads the tenant id through it.
        playViewModel = new ViewModelProvider(this).get(PlayViewModel.class);
        playViewModel.addContext(this);
        homeViewModel = new ViewModelProvider(this).get(InstanceViewModel.class);
        homeViewModel.addContext(this);
        // Created once and reused for every join; joinRoom shows it.
        loading = new LoadingDialog.Builder(this).create();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        binding.btMenu.bringToFront();
        binding.btMenu.setBackgroundTintList(ContextCompat.getColorStateList(PlayTstActivity.this, R.color.color_good));
        binding.btMenu.setOnClickListener(v -> {
            XToastUtils.toast("菜单");
        });
        // A null result or an error closes the loading dialog. A success ends any previous render
        // and client before streaming with the new token, so only one client is attached to
        // csRender.
        playViewModel.getPlayResult().observe(PlayTstActivity.this, new Observer<PlayResult>() {
            @Override
            public void onChanged(@Nullable PlayResult playResult) {
                if (playResult == null) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    return;
                }
                if (playResult.getError() != null) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    XToastUtils.toast(playResult.getError(), Toast.LENGTH_SHORT);
                }
                if (playResult.getSuccess() != null) {
                    if(csRender != null){
                        csRender.release();
                    }
                    if(mClient != null){
                        mClient.leave();
                        mClient = null;
                    }
                    // The JoinRoom base64 string becomes the token in InitializationParameters.
                    clientToken = playResult.getSuccess().getJoinRoom().getBase64Str();
                    startStreaming(clientToken);
                }
            }
        });

        // Instance operation results are only shown as toasts: the error text, or the success
        // object's toString.
        homeViewModel.getComOperationResult().observe(PlayTstActivity.this, new Observer<ComOperationResult>() {
            @Override
            public void onChanged(@Nullable ComOperationResult comOperationResult) {
                if (comOperationResult == null) {
                    return;
                }
                if (comOperationResult.getError() != null) {
                    XToastUtils.toast(comOperationResult.getError(), Toast.LENGTH_SHORT);
                }
                if (comOperationResult.getSuccess() != null) {
                    XToastUtils.toast(comOperationResult.getSuccess().getObject().toString(), Toast.LENGTH_SHORT);
                }
            }
        });
        // csRender and its listener are set before the permission check, because a granted
        // permission leads to a join whose success binds csRender to the new client.
        csRender = binding.csRender;
        csRender.setRenderEventListener(renderEventListener);

        Intent intent = getIntent();
        // Without the "instant" extra or its instance code, the activity finishes before any
        // permission request or join.
        mInstant = (Instants.Instant) intent.getSerializableExtra("instant");
        if(mInstant == null || TextUtils.isEmpty(mInstant.getInstanceCode())){
            XToastUtils.toast("实例不可用！", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        requestPermission();
    }

    @Override
    protected void onRestart() {
        XLog.i("onRestart...");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        XLog.i("onStart...");
        super.onStart();
    }

    private void requestPermission() {
        // Both permissions are requested together under code 1001, which
        // onRequestPermissionsResult checks.
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Joins at once only if camera and microphone are both already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            joinRoom(mInstant.getInstanceCode());
        } else {
            ActivityCompat.requestPermissions(this, perms, 1001);
        }
    }

    public void joinRoom(String instanceCode){
        if (loading != null) {
            loading.show();
        }
        // ispType is fixed at 4, and the view model sends it as a form parameter.
        playViewModel.joinRoom(instanceCode,4);
    }

    /**
     * Builds a fresh client for each join: the render, three listeners and this activity as stat
     * observer are all set before join is called.
     */
    private void startStreaming(String token) {

        InitializationParameters initializationParameters = new InitializationParameters();
        initializationParameters.setToken(token);
        initializationParameters.setUseEarPiece(false);
        mClient = CStreamingClientFactory.create(getApplicationContext());
        mClient.setRender(csRender);
        mClient.registerCStreamingListener(cStreamingListener);
        mClient.registerCStreamingStateObserver(streamingStateObserver);
        mClient.registerStatInfoObserver(this);

        mClient.join(initializationParameters);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Joins only when both results are granted; a partial or denied answer leaves the screen
        // without a stream or a message.
        if (requestCode == 1001 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            joinRoom(mInstant.getInstanceCode());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Back is acted on for every non-UP event. For example, presses at 0 and 1500 ms finish
        // the activity, while presses at 0 and 2500 ms show the hint twice. ACTION_UP events and
        // other keys fall through to the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                //返回键
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                        finish();
                        return super.dispatchKeyEvent(event);
                    } else {
                        XToastUtils.toast("再按一次返回云手机列表", Toast.LENGTH_SHORT);
                        mBackPressed = System.currentTimeMillis();
                        return true;
                    }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Forwards the network type and value to the menu dialog on the UI thread, and only while that
     * dialog is showing.
     */
    @Override
    public void onNetworkInfo(int netType, double value) {
        new Thread(() -> runOnUiThread(() -> {
            if(menuDialogFragment != null && menuDialogFragment.getShowsDialog()){
                menuDialogFragment.setRtt(PlayTstActivity.this, netType, value);
            }
        })).start();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        XLog.i("onKeyDown...");
        if(isPaused){
            XLog.i("onKeyDown ... isPaused : " + isPaused);
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        //实例化AudioManager
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //判断按下的是加音量还是减音量
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                //调整声音，增大音量，并且显示调整样式
                if (mClient != null) {
                    mClient.injectKey(KeyEvent.KEYCODE_VOLUME_UP);
                }
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE , AudioManager.FLAG_SHOW_UI);
            } else {
                //调整声音，减小音量，并且显示调整样式
                if (mClient != null) {
                    mClient.injectKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                }
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER , AudioManager.FLAG_SHOW_UI);
            }
        }
        // Returning true for both volume keys keeps the default volume handling from running as
        // well.
        return true;
    }

    @Override
    protected void onDestroy() {
        XLog.i("onDestroy...");
        // Ends the session: the render is released, and the client leaves and is dropped.
        super.onDestroy();
        isDestroy = true;
        if(csRender != null){
            csRender.release();
        }
        if(mClient != null){
            mClient.leave();
            mClient = null;
        }

    }

    @Override
    protected void onPause() {
        XLog.i("onPause...");
        super.onPause();
        // Mutes and pauses the client and stops its media. onResume unmutes and resumes it, then
        // restarts media only if this pause happened.
        isPaused = true;
        if(csRender != null){
            csRender.pause();
        }
        if(mClient != null){
            mClient.setSpeakerMute(true);
            mClient.pause();
            mClient.stopMedia();
        }

    }

    @Override
    protected void onResume() {
        XLog.i("onResume...");
        super.onResume();
        if(csRender != null){
            csRender.resume();
        }
        if(mClient != null){
            mClient.setSpeakerMute(false);
            mClient.resume();
        }
        // startMedia runs only after an onPause, so the first onResume after creation does not
        // call it.
        if(isPaused && mClient != null) {
            mClient.startMedia();
        }
        isPaused = false;

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
