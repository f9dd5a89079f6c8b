/*
 * Shows a web page inside a floating, partly transparent window, opened from the SDK's float
 * button with a "url" and a "title" passed in the Intent. onCreate sizes the window from the
 * screen orientation, wires the WebView (JavaScript, no cache, loading dialog, script interface)
 * and loads the page. On the first entry it may fetch a push notice in the background and swap the
 * web area for a picture panel. Back presses and clicks walk the WebView history first, then close
 * the activity and either restore or remove the float button through FloatViewImpl, sometimes
 * refreshing the static gift flag on YTAppService.
 */
package com.pelvavik.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.sdk.YTAppService;
import com.pelvavik.sdk.domain.CloseWindowJavaScriptInterface;
import com.pelvavik.sdk.domain.ResultCode;
import com.pelvavik.sdk.util.DialogUtil;
import com.pelvavik.sdk.util.GetDataImpl;
import com.pelvavik.sdk.util.MResource;
import com.pelvavik.sdk.util.NetworkImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * 80%的页面
 *
 */

public class FloatWebActivity extends Activity implements View.OnClickListener {

    private static final String TAG = FloatWebActivity.class.getSimpleName();
    /**
     * Content WebView; its history decides whether back navigates inside the page or leaves the
     * activity.
     */
    private WebView wv;
    /**
     * Container of the web area; it is hidden (GONE) while the push panel is shown and made
     * VISIBLE again to return to the page.
     */
    private RelativeLayout rl_web;
    private TextView tv_back;
    private ImageButton ibtn_close;
    /**
     * Page address from the "url" extra; besides loading, it picks forum mode when it contains the
     * forum address, which changes how back behaves.
     */
    private String mUrl;
    private TextView tv_charge_title;
    /**
     * Window title from the "title" extra; the click and key handlers call title.equals, so the
     * extra is expected to be set. Specific titles pick the close behaviour.
     */
    private String title;
    private Handler mHandler;

    /**
     * Push panel shown in place of rl_web; exactly one of the two is visible at a time.
     */
    private LinearLayout ll_push_content;
    private ImageView iv_picture;
    private Button btn_see;
    /**
     * Picture address from the push response; the image task reads it on its background thread.
     */
    private String mUrlPicture;
    /**
     * Link opened by the "see" button; it falls back to a fixed portal address when the response
     * lacks the picture or the link.
     */
    private String mUrlPushContent;
    private ImageView iv_cancel;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window is sized once here from the orientation at creation; other orientation values
        // keep the default window attributes.
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            final WindowManager m = getWindowManager();
            m.getDefaultDisplay(); //为获取屏幕宽、高
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = m.getDefaultDisplay();
            display.getMetrics(metrics);
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // Portrait takes 80% of each side, e.g. a 1080x1920 screen gives a 864x1536 window;
            // casting to int drops any fraction.
            p.height = (int) (metrics.heightPixels * 0.8);  //高度设置为屏幕的0.8
            p.width = (int) (metrics.widthPixels * 0.8);    //宽度设置为屏幕的0.8
            p.alpha = 1.0f;      //设置本身透明度

            // A dim amount of 0 leaves whatever is behind the window undimmed.
            p.dimAmount = 0.0f;      //设置黑暗度

            getWindow().setAttributes(p);     //设置生效
        } else if (ori == Configuration.ORIENTATION_LANDSCAPE){
            final WindowManager m = getWindowManager();
            m.getDefaultDisplay(); //为获取屏幕宽、高
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = m.getDefaultDisplay();
            display.getMetrics(metrics);
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // Landscape uses the full height and half the width, pinned to the right edge, e.g.
            // 1920x1080 gives a 960x1080 panel on the right.
            p.height = (int) (metrics.heightPixels * 1.0);  //高度设置
            p.width = (int) (metrics.widthPixels * 0.5);    //宽度设置为屏幕的0.5
            p.alpha = 1.0f;      //设置本身透明度
            p.dimAmount = 0.0f;      //设置黑暗度
            p.gravity = Gravity.RIGHT;
            getWindow().setAttributes(p);     //设置生效
        }

        // Layout and view ids are looked up by name at run time via MResource, so the resource
        // names below must exist in the host app.
        setContentView(MResource.getIdByName(getApplication(), "layout", "mgsdk_sdk_float_web"));
        mHandler = new Handler();
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        rl_web = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "id", "rl_web"));
        ll_push_content = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "ll_push_content"));
        ibtn_close = (ImageButton) findViewById(MResource.getIdByName(getApplication(), "id", "ibtn_close"));

        iv_picture = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_push_picture"));
        btn_see = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "btn_see"));

        wv = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
        tv_back = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
        iv_cancel = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "iv_cancel"));
        tv_charge_title = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));

        // The title text is set as is from the extra; a missing extra leaves it empty.
        tv_charge_title.setText(title);

        ibtn_close.setOnClickListener(this);
        btn_see.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        //设置WebView属性，能够执行Javascript脚本
        wv.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of using cached copies.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // One instance is exposed to page script under two names; its ctx field is set to this
        // activity before it is registered.
        CloseWindowJavaScriptInterface closejs = new CloseWindowJavaScriptInterface();
        closejs.ctx = this;
        wv.addJavascriptInterface(closejs, "ttw_w");
        wv.addJavascriptInterface(closejs, "mogeWb");

        /**
         * 设置状态监听器
         */
        wv.setWebViewClient(new WebViewClient() {
            // A loading dialog appears only when the activity is not finishing and none is already
            // showing, so redirects do not stack dialogs.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("onPageStarted");
                if (!FloatWebActivity.this.isFinishing()) {
                    if (!DialogUtil.isShowing()) {
                        DialogUtil.showDialog(FloatWebActivity.this, "正在加载...");
                    }
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("onPageFinished");
                try {
                    // Any exception from dismissing the dialog is printed and swallowed so the
                    // WebView callback cannot crash the activity.
                    DialogUtil.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returning false lets this WebView load every link itself instead of passing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("showDialog url =" + url);
                return false;
            }
        });

        // The alert, confirm and prompt overrides only defer to the default WebChromeClient
        // behaviour.
        wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // In forum mode the HTML held in YTAppService.jsInfo is rendered instead of fetching mUrl,
        // and the push notice is never fetched.
        if (!TextUtils.isEmpty(mUrl) && mUrl.contains("http://bbs.sdk-platform.example/")){
            wv.loadDataWithBaseURL(null, YTAppService.jsInfo, "text/html", "utf-8", null);
        }else{
            wv.loadUrl(mUrl);
            //首次进入时显示推送信息
            if (YTAppService.isFirstClick && !title.equals("忘记密码")){
                // The static flag is cleared before the request, so the push notice is tried at
                // most once while the flag stays false, even if the request fails. The "忘记密码"
                // (forgot password) window never triggers it.
                YTAppService.isFirstClick = false;
                //获取推送信息
                if(!NetworkImpl.isNetWorkConneted(this)){
                    // Without a connection only a toast is shown and the web page stays as it is.
                    Toast.makeText(this, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
                }else{
                    // The push request runs off the main thread; onPostExecute then updates views
                    // on the main thread.
                    new AsyncTask<Void, Void, ResultCode>(){
                        @Override
                        protected ResultCode doInBackground(Void... params) {
                            // 获取推送信息数据

                            return GetDataImpl.getInstance(FloatWebActivity.this).getPushContent(YTAppService.appid, YTAppService.gameid);
                        }
                        @Override
                        protected void onPostExecute(ResultCode result) {
                            // Only code 1 counts as success; a null result or any other code
                            // leaves the web area showing.
                            if (result != null && result.code == 1){

                                //平台推送信息成功
                                mUrlPicture = result.pictureUrl;
                                mUrlPushContent = result.pushContentUrl;
                                // Both the picture and the link are needed to load the image; if
                                // either is empty the fallback link and the failure drawable are
                                // used instead.
                                if(!TextUtils.isEmpty(mUrlPicture) && !TextUtils.isEmpty(mUrlPushContent)){
                                    new AsyncTask<Void, Void, Bitmap>(){

                                        @Override
                                        protected Bitmap doInBackground(Void... params) {
                                            // 联网加载图片
                                            InputStream is = GetDataImpl.getInstance(FloatWebActivity.this).getImgFromNet(mUrlPicture);
                                            // decodeStream returns null when the stream cannot be
                                            // decoded, which onPostExecute turns into the failure
                                            // picture.
                                            Bitmap pictuteBitmap = BitmapFactory.decodeStream(is);
                                            // The stream is closed only after decoding, and only
                                            // if the network call returned one.
                                            if (is != null)
                                                try {
                                                    is.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            return pictuteBitmap;
                                        }

                                        @SuppressWarnings("deprecation")
                                        @Override
                                        protected void onPostExecute(Bitmap result) {
                                            super.onPostExecute(result);
                                            // A decoded bitmap becomes the ImageView background;
                                            // otherwise the bundled failure drawable is used.
                                            if(result != null){
                                                Drawable picture = new BitmapDrawable(getResources(), result);
                                                iv_picture.setBackgroundDrawable(picture);
                                            }else{
                                                Resources resources = getResources();
                                                iv_picture.setBackgroundDrawable(resources.getDrawable(MResource.getIdByName(FloatWebActivity.this, "drawable", "mgsdk_float_fail_picture")));
                                            }
                                        }
                                    }.execute();

                                }else{
                                    Toast.makeText(FloatWebActivity.this, "图片或推送链接为空", Toast.LENGTH_SHORT).show();
                                    mUrlPushContent = "http://game.sdk-platform.example/";
                                    Resources resources = getResources();
                                    iv_picture.setBackgroundDrawable(resources.getDrawable(MResource.getIdByName(FloatWebActivity.this, "drawable", "mgsdk_float_fail_picture")));
                                }
                                // After a successful response the panel replaces the web area
                                // whether or not the picture loaded.
                                rl_web.setVisibility(View.GONE);
                                ll_push_content.setVisibility(View.VISIBLE);
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The id checks below are separate ifs, not else-if, so each tested view id is matched on
        // its own.
        if (v.getId() == tv_back.getId()) {
            // With no page history, leaving closes the window: the forgot-password window removes
            // the float button, any other window shows it again.
            if (!wv.canGoBack()) {
                //关闭浮标
                if (title.equals("忘记密码")) {
                    FloatViewImpl.getInstance(FloatWebActivity.this);
                    FloatViewImpl.removeFloat();
                    finish();

                } else {
                    FloatViewImpl.getInstance(FloatWebActivity.this);
                    FloatViewImpl.ShowFloat();
                    finish();
                    //在福利中心点击返回时，再次请求是否可以领取礼包
                    if (title.equals("福利中心")) {
                        // The gift check runs after finish(); its task is not tied to the activity
                        // and only writes the static flag on YTAppService.
                        setCanGetGift();
                    }
                }
                //如果不是论坛首页，点击返回按钮，继续返回到上个连接
            } else {
                // In forum mode, reaching forum.php closes the window instead of going further
                // back in history.
                if (mUrl.contains("http://bbs.sdk-platform.example/")) {
                    if (wv.getUrl().equals("http://bbs.sdk-platform.example/forum.php")) {
                        finish();
                    } else {
                        wv.goBack();
                    }
                    //如果要显示的不是论坛，点击返回按钮，继续返回连接
                } else {
                    wv.goBack();
                }

            }
        }
        // The cancel icon closes the window the same way as back with no page history, whatever
        // the history holds.
        if (v.getId() == iv_cancel.getId()) {
            //关闭浮标
            if (title.equals("忘记密码")){
                FloatViewImpl.getInstance(FloatWebActivity.this);
                FloatViewImpl.removeFloat();
                finish();
            }else{
                FloatViewImpl.getInstance(FloatWebActivity.this);
                FloatViewImpl.ShowFloat();
                finish();
                //在福利中心点击返回时，再次请求是否可以领取礼包
                if (title.equals("福利中心")) {
                    setCanGetGift();
                }
            }
        }

        // The close button on the push panel only hides the panel and shows the web area again.
        if(v.getId() == ibtn_close.getId()){
            rl_web.setVisibility(View.VISIBLE);
            ll_push_content.setVisibility(View.GONE);
        }
        if(v.getId() == btn_see.getId()){
            // The push link opens in whatever app handles ACTION_VIEW for it, and the web area is
            // restored behind it.
            Uri uri = Uri.parse(mUrlPushContent);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(it);
            rl_web.setVisibility(View.VISIBLE);
            ll_push_content.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key release so a back press shown over the push panel can return to the page
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The panel-to-page step applies only to the "用户中心", "福利中心" and "客服中心" titles; any
            // other title skips it.
            if (rl_web.getVisibility() == View.GONE && (title.equals("用户中心") || title.equals("福利中心") || title.equals("客服中心"))) {
                rl_web.setVisibility(View.VISIBLE);
                ll_push_content.setVisibility(View.GONE);
                return true;
            }
            // When history exists the key is consumed (true) after navigating back, or after
            // closing in forum mode at forum.php.
            if (wv.canGoBack()) {
                if (mUrl.contains("http://bbs.sdk-platform.example/")) {
                    if (wv.getUrl().equals("http://bbs.sdk-platform.example/forum.php")) {
                        finish();
                    } else {
                        wv.goBack();
                    }
                } else {
                    wv.goBack();
                }
                return true;
            }
            //关闭浮标
            if (title.equals("忘记密码")){
                // With no history, the float button is removed or restored here but the activity
                // is not finished directly.
                FloatViewImpl.getInstance(FloatWebActivity.this);
                FloatViewImpl.removeFloat();
            }else{
                FloatViewImpl.getInstance(FloatWebActivity.this);
                FloatViewImpl.ShowFloat();
                //在福利中心点击返回时，再次请求是否可以领取礼包
                if (title.equals("福利中心")) {
                    setCanGetGift();
                }
            }
        }
        // A back key that reaches this line is passed to the superclass, which is left to run the
        // default back handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The default handling already finishes the activity; the extra finish() call is made
        // after it.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * 判断是否可以领取礼包
     */
    public void setCanGetGift(){
        // Asks the server off the main thread whether the current user can claim a gift and stores
        // the answer in YTAppService.isCanGetGift. YTAppService.userinfo is read on the background
        // thread, and nothing changes when the call returns null or a code other than 1.
        new AsyncTask<Void, Void, ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... params) {
                return GetDataImpl.getInstance(FloatWebActivity.this).isCanGetGift(YTAppService.appid, YTAppService.gameid, YTAppService.userinfo.username);
            }

            @SuppressLint("NewApi")
            @Override
            protected void onPostExecute(ResultCode result) {
                if (result != null && result.code == 1){
                    //联网判断成功
                    YTAppService.isCanGetGift = result.isCanGetGift;
                }
            }
        }.execute();
    }
}
