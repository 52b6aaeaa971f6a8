/*
 * Shows a feedback web page in a WebView built in code, falling back from an online URL to an
 * offline URL and then to a native retry screen. onCreate picks currentUrl from the intent extras
 * and the network state, and setupContent builds the optional title bar and then either the
 * WebView or the error view. Main-frame and SSL errors go to loadOfflineOrError, which switches
 * from the online URL to the offline one once and otherwise hides the WebView behind the error
 * view. retry and onPageFinished undo that hiding after a reload succeeds. File inputs on the page
 * go through a permission check, a camera-or-gallery chooser and onActivityResult, which hands the
 * chosen Uri back to the page's pending callback.
 */
package com.tallara.feedback.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.common.common.R;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.LogUtil;
import app.statistics.StatisticHelper;
import com.tallara.feedback.FeedbackWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActNew extends Activity {
    private String onlineUrl;
    private String offlineUrl;

    /**
     * The URL actually loaded. loadOfflineOrError compares it with onlineUrl to tell whether the
     * offline fallback has already been used.
     */
    private String currentUrl;

    /**
     * Set in setupContent before any error view can be built, and used by showErrorView to size
     * the retry button.
     */
    private int screenWidth;

    private RelativeLayout errorView;

    private String title;

    private TextView titleView;

    private LinearLayout rootLayout;

    private FeedbackWebView webView;

    /**
     * loadFailed is set when the error view replaces the WebView, and retrying is set by retry.
     * onPageFinished restores the WebView only when retrying is set and no new failure has been
     * marked.
     */
    private boolean loadFailed = false;
    private boolean retrying = false;

    private boolean hideTitle = false;

    /**
     * Pending callback from onShowFileChooser. onActivityResult answers it and then clears it, so
     * deliverFileResult does nothing until the page asks again.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Target file for a camera photo. onActivityResult checks that it exists when the result
     * carries no data Uri.
     */
    private File photoFile;



    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled instead of continuing past the certificate error, and the same
            // fallback as for a network error follows.
            handler.cancel();
            loadOfflineOrError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens inside this same WebView, and returning true stops the system from
            // handing it to another app.
            view.loadUrl(url);

            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // Only a failure of the page itself triggers the fallback, so a failing sub-resource
            // such as an image leaves the page as it is.
            if (request.isForMainFrame()) {
                loadOfflineOrError();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // This overload has no frame check, so every error it reports leads to the fallback.
            loadOfflineOrError();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after a retry that raised no new error. The error view is removed and both
            // the WebView and its container are shown again, which reverses what
            // loadOfflineOrError hid.
            if (retrying && !loadFailed) {
                if (errorView != null && errorView.getParent() != null) {
                    ((ViewGroup) errorView.getParent()).removeView(errorView); // 移除错误页
                }

                view.setVisibility(View.VISIBLE); // 恢复WebView显示
                ((View) view.getParent()).setVisibility(View.VISIBLE);
                retrying = false; // 重置状态
            }
            super.onPageFinished(view, url);
        }

    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView,int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView,String title) {
            // Titles that look like file names are treated as empty, e.g. "index.html" becomes "",
            // so the title passed in the intent is shown instead.
            if(title == null || title.endsWith(".html") || title.endsWith(".htm")){
                title = "";
            }
            // The intent title is used only when the page gives no usable title; otherwise the
            // page's own title replaces it.
            if(FeedBackActNew.this.title != null && !FeedBackActNew.this.title.isEmpty() && title.isEmpty()){
                if(titleView != null){
                    titleView.setText(FeedBackActNew.this.title);
                }
            }else{
                if(titleView != null){
                    titleView.setText(title);
                }
            }

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (message != null) {
                showToast(message);
            }
            // Cancelling the result closes the script's alert, and returning true suppresses the
            // WebView's own dialog, so page alerts appear only as toasts.
            result.cancel();
            return true;
        }

        // Android 5.0+ 显示文件选择器
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means the activity owns the callback. If permissions are missing, it
            // stays pending until the permission flow or onActivityResult answers it.
            FeedBackActNew.this.filePathCallback = filePathCallback;
            openImagePicker();
            return true;
        }
    };

    @SuppressLint("ResourceType")
    private void showErrorView(){
        // Any earlier error view is detached first, so repeated failures never stack copies in
        // rootLayout.
        if (errorView != null && errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
        errorView = new RelativeLayout(this);
        errorView.setBackgroundColor(Color.rgb(245,245,245));
        rootLayout.addView(errorView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        View anchorView = new View(this);
        // Ids 6, 7 and 8 exist only for RelativeLayout rules. The zero-size anchor marks the
        // centre, the button sits below it and the image sits above the button.
        anchorView.setId(7);
        RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(0,0);
        anchorParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        errorView.addView(anchorView,anchorParams);

        TextView tvTryAgain = new TextView(this);
        tvTryAgain.setText(getResources().getString(R.string.try_again));
        tvTryAgain.setBackgroundResource(R.drawable.bg_button_reload);
        tvTryAgain.setTextSize(16);
        tvTryAgain.setGravity(Gravity.CENTER);
        tvTryAgain.setTextColor(Color.parseColor("#3875F6"));
        tvTryAgain.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTryAgain.setId(8);
        // The button is 53% of the screen width with a 4.2:1 ratio, e.g. 1080 px gives 572 px by
        // 136 px.
        int buttonWidth = (int)(0.53f * screenWidth);
        int buttonHeight = (int)(buttonWidth / 4.2f);
        RelativeLayout.LayoutParams tryAgainParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
        tryAgainParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        tryAgainParams.addRule(RelativeLayout.BELOW,anchorView.getId());
        tryAgainParams.setMargins(0,CommonUtil.dpToPx(this,60),0,0);
        errorView.addView(tvTryAgain,tryAgainParams);

        ImageView imgView = new ImageView(this);
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.dbtsdk_ic_net_error2));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ABOVE, tvTryAgain.getId());
        // The negative bottom margin lets the image sit 40 px closer to the button than the ABOVE
        // rule alone would place it.
        params.setMargins(0, 0, 0, -40);
        imgView.setId(6);
        errorView.addView(imgView, params);

        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

    }

    View.OnClickListener backListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBackOrFinish();
        }
    };



    private void setupContent(String currentUrl,boolean isOnline){
        screenWidth = CommonUtil.getScreenWidth(this);
        CommonUtil.getScreenHeight(this);
        // ========== 1. 顶部标题部分 ==========
        if(!hideTitle){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout topLayout = new RelativeLayout(this);
            topLayout.setBackgroundColor(Color.WHITE);
            rootLayout.addView(topLayout, params);
            // ----- 《返回按钮布局参数》 -----
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            backParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

            // ----- 《返回按钮》 -----
            ImageView backView = new ImageView(this);
            backView.setBackgroundResource(R.drawable.btn_back);
            topLayout.addView(backView, backParams);
            backView.setOnClickListener(backListener);

            // ----- 《标题布局参数》 -----
            int width = (int) ( 0.6 * screenWidth);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // ----- 《标题》 -----
            titleView = new TextView(this);
            titleView.setText(title);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.BLACK);
            titleView.getPaint().setFakeBoldText(true);
            topLayout.addView(titleView, titleParams);
        }


        // ========== 3. Web容器区域（剩余空间） ==========
        if(TextUtils.isEmpty(currentUrl) || (isOnline == false && currentUrl.startsWith("http")) || !loadWebView(currentUrl)){
            // 展示错误页
            showErrorView();
        }
    }

    private void deliverFileResult(@Nullable Uri photoUri) {
        if (filePathCallback != null) {
            // 新语义：返回 Uri[]；传 null 表示取消
            Uri[] maybeResult = (photoUri != null) ? new Uri[]{photoUri} : null;
            filePathCallback.onReceiveValue(maybeResult);
        }
    }

    /**
     * Without a WebView, an offline URL or a current URL it returns without doing anything, so the
     * error view is not shown from here in those cases.
     */
    private void loadOfflineOrError(){
        if(this.webView == null){
            return;
        }
        if(TextUtils.isEmpty(this.offlineUrl)){
            return;
        }
        if(TextUtils.isEmpty(this.currentUrl)){
            return;
        }
        // The switch happens only while the online URL is loaded. Once currentUrl is the offline
        // URL, the next error takes the else branch and shows the error view.
        if(this.currentUrl.equals(this.onlineUrl) && !TextUtils.isEmpty(this.offlineUrl)){
            this.currentUrl = this.offlineUrl;
            this.webView.loadUrl(this.currentUrl);
        }else{
            UserApp.LogD("DBT-FeedBackAct",  "展示网页请求失败");
            loadFailed = true;          // 标记本次加载失败
            // Both the WebView and its RelativeLayout container are hidden so the error view gets
            // the space. onPageFinished makes them visible again after a successful retry.
            this.webView.setVisibility(View.GONE);
            ((View) this.webView.getParent()).setVisibility(View.GONE);
            this.showErrorView();
        }
    }

    private void showPermissionDialog(boolean checkCAMERAPermission,boolean checkSDCardPermission) {
        // Only missing permissions are named, e.g. both missing gives "需要开启相机权限以及存储权限才能使用上传图片功能".
        StringBuilder stringBuilder = new StringBuilder("需要开启");
        if(checkCAMERAPermission){
            stringBuilder.append("相机权限");
        }
        if(checkSDCardPermission){
            if(checkCAMERAPermission){
                stringBuilder.append("以及存储权限");
            }else{
                stringBuilder.append("存储权限");
            }
        }
        stringBuilder.append("才能使用上传图片功能");

        new AlertDialog.Builder(this)
                .setMessage(stringBuilder.toString())
                .setPositiveButton("去开启", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Request code 997 is not 999, so on return onActivityResult delivers null to
                    // the page and clears the callback.
                    startActivityForResult(intent, 997);
                })
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> {
                    // The dialog cannot be dismissed by tapping outside, so one of the two buttons
                    // always settles the pending file request.
                    deliverFileResult(null);
                })
                .create().show();
    }


    @Override
    public void finish() {

        super.finish();

    }

    /**
     * Back first stops a page that is still loading, then steps back through WebView history, and
     * finishes the activity only when there is nothing to go back to. Without a WebView it
     * finishes at once.
     */
    private void goBackOrFinish() {
        if (webView != null) {

            if (webView.getProgress() < 100) {
                webView.stopLoading();
            }else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

        } else {
            if(webView != null){
                webView.clearHistory();
                webView.clearCache(true);
            }
            finish();
        }
    }

    /**
     * Forces font scale 1 so the sp text sizes set in code ignore the system font-size setting,
     * e.g. a scale of 1.3 is reset to 1 and scaledDensity is set equal to density.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        //非默认值
        if (res != null && configuration.fontScale != 1) {
            //设置默认
            configuration.fontScale = 1;
            Context configurationContext = createConfigurationContext(configuration);
            res = configurationContext.getResources();
            displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
        }
        return res;
    }

    /**
     * The green fill is wrapped in a horizontal ClipDrawable, so the drawable's level (0 to 10000)
     * decides how much of the bar shows.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(0);
        gradientDrawable.setColor(Color.rgb(0x53, 0xbd, 0x4c));
        return new LayerDrawable(new Drawable[]{new ClipDrawable(gradientDrawable, 2, ClipDrawable.HORIZONTAL)});
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar(); // 重置状态栏设置
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.rgb(243,243,243));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The vertical root stacks, in the order they are added, the title bar, the web container
        // and any error view.
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        onlineUrl = intent.getStringExtra("onlineUrl");
        offlineUrl = intent.getStringExtra("offlineUrl");
        title = intent.getStringExtra("title");

        hideTitle = intent.getBooleanExtra("hideTitle",false);

        UserApp.LogD("DBT-FeedBackAct", "onlineUrl:"+this.onlineUrl+",offlineUrl:"+this.offlineUrl);

        boolean isOnline = com.common.common.net.NetUtil.isNetworkAvailable(this);
        // Example of the choice: with both URLs and a network, the online URL is used; without a
        // network, the offline URL is used; with only an online URL and no network, the online URL
        // stays and setupContent shows the error view.
        if(!TextUtils.isEmpty(onlineUrl)){
            currentUrl = onlineUrl;
        }
        if(!TextUtils.isEmpty(offlineUrl) && (TextUtils.isEmpty(onlineUrl) || !isOnline)){
            currentUrl = offlineUrl;
        }

        setupContent(currentUrl,isOnline);

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key, so the default handling does not also finish
                // the activity.
                goBackOrFinish();
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    private void showToast(String message) {
        UserApp.showToast(this, message);

    }

    /**
     * Builds a new container and WebView each time it is called. An AndroidRuntimeException during
     * this is logged and returns false, which setupContent turns into the error view.
     */
    private boolean loadWebView(String url) {

        try {
            RelativeLayout realLayout = new RelativeLayout(this);

            rootLayout.addView(realLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            webView = new FeedbackWebView(this);

            webView.loadUrl(url); // 加载指定页面

            // Page scripts reach the bridge methods under the name "FeedBackAct".
            webView.addJavascriptInterface(new FeedBackJsBridge(this), "FeedBackAct");
            webView.setWebViewClient(webViewClient); // 自定义WebViewClient
            webView.setWebChromeClient(webChromeClient);

            realLayout.addView(webView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView topView = new ImageView(this);
            topView.setScaleType(ImageView.ScaleType.FIT_XY);
            topView.setImageResource(R.drawable.img_top);

            // The RelativeLayout draws this 80 px image on top of the upper edge of the WebView,
            // because children added later are drawn above earlier ones.
            realLayout.addView(topView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,80));

            return true;
        } catch (AndroidRuntimeException e) {
            UserApp.LogD("DBT-FeedBackAct",  "网页创建失败");
            e.printStackTrace();
        }

        return false;
    }

    private void retry(){
        // The flags are reset before reloading, so onPageFinished can tell whether this reload
        // succeeded.
        retrying = true;
        loadFailed = false;

        if(titleView != null){
            titleView.setText(title);
        }
        // An existing WebView reloads its current page. A new one is built only when the network
        // is up and a URL is known.
        if(webView != null){
            webView.reload();
        }else if(com.common.common.net.NetUtil.isNetworkAvailable(this) && !TextUtils.isEmpty(currentUrl)){
            loadWebView(this.currentUrl);
        }
    }


    /**
     * JavascriptInterface methods run on a WebView thread, not the UI thread, which is why the two
     * methods that touch the UI post their work with runOnUiThread.
     */
    class FeedBackJsBridge{
        private Activity activity;
        FeedBackJsBridge(Activity activity){
            this.activity = activity;
        }

        @JavascriptInterface
        public void jsCallMobileFinishActivity() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        @JavascriptInterface
        public void jsCallMobileShowToast(String msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public String jsCallMobileGetAppName() {
            String appName = CommonUtil.getAppName(activity);
            LogUtil.log("DBT-FeedBackAct", "jsCallMobileGetAppName == " + appName);
            // The name is returned to the script as the call's synchronous return value.
            return appName;
        }

        @JavascriptInterface
        public void onNewEvent(String name, String map){
            // An empty payload is sent as "{}", so tracking always gets a JSON object.
            StatisticHelper.trackJsonEvent(name, TextUtils.isEmpty(map) ? "{}" : map, 1);
        }

    }

    private void openImagePicker() {
        // When permissions are missing it stops here with the callback still pending;
        // onRequestPermissionsResult reopens the picker once they are granted.
        if(!checkPermissions()){
            return;
        }
        // 确保图片存储目录存在
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApp");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // 创建临时图片文件
        photoFile = new File(storageDir + File.separator
                + "IMG_" + System.currentTimeMillis() + ".jpg");

        // 1. 创建相机选项
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<Intent> cameraIntents = new ArrayList<>();

        PackageManager pm = getPackageManager();
        // One capture intent is built for each app that handles ACTION_IMAGE_CAPTURE. With no
        // camera app the list is empty and the chooser offers only the gallery.
        List<ResolveInfo> listCam = pm.queryIntentActivities(cameraIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent cameraIntent2 = new Intent(cameraIntent);

            cameraIntent2.setComponent(new ComponentName(res.activityInfo.packageName,
                    res.activityInfo.name));
            cameraIntent2.setPackage(packageName);
            // 指定相机拍照结果的保存位置 (another app gets a content Uri, not the file's own)
            cameraIntent2.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, UserAppHelper.getFileProviderAuthority(this), photoFile));
            cameraIntents.add(cameraIntent2);
        }

        // 2. 创建相册选项
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // 3. 合并选项并添加到系统选择器
        Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        // The gallery is the chooser's main intent and the camera intents are extra entries. The
        // result returns under request code 999.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));

        startActivityForResult(chooserIntent, 999);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            Uri result = null;

            // 优先处理相册返回的数据
            if (data != null && data.getData() != null) {
                result = data.getData();
                deliverFileResult(result);
            } else {
                // 相机返回结果
                if(photoFile != null && photoFile.exists()){
                    deliverFileResult(Uri.fromFile(photoFile));
                }else{
                    deliverFileResult(null);
                }
            }

        } else {
            // 用户取消或失败 => 必须回传 null，避免 H5 悬挂
            deliverFileResult(null);
        }

        // Cleared after every result, including the return from the settings screen.
        filePathCallback = null;

    }

    @Override
    public void onBackPressed(){
        goBackOrFinish();
    }

    // 设置状态栏样式
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // setSystemUiVisibility replaces the flags instead of adding to them, so from API 23
            // the later call leaves only the light-status-bar flag, which gives dark icons on the
            // white bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.setNavigationBarColor(Color.rgb(245,245,245));
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else{
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }


    private boolean checkPermissions() {
        // 检查相机权限
        boolean needCAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED;

        // 检查存储权限 (Android 13 no longer grants it, and the picker needs none there)
        boolean needStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED;


        // CAMERA and, before Android 13, READ_EXTERNAL_STORAGE are required. With no rationale due (first
        // request, or "don't ask again"), the system request is made; otherwise the settings
        // dialog is shown. Both paths return false.
        if (needCAMERA || needStorage) {

            boolean showRationaleCAMERA = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA);

            boolean showRationaleStorage = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!showRationaleCAMERA && !showRationaleStorage) {

                // 请求权限，结果在 onRequestPermissionsResult 中处理
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        998);
                return false;

            } else {
                // The settings dialog only tells the user; its cancel button is what answers the
                // page's pending callback.
                showPermissionDialog(needCAMERA,needStorage);
                return false;

            }

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the real permission state instead of grantResults. From Android 13 storage always
        // counts as granted.
        boolean haseCAMERAPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (haseCAMERAPermission && hasStoragePermission) {
            // 权限获取成功需要重启打开
            if(filePathCallback != null){
                openImagePicker();
            }

        } else {
            showPermissionDialog(!haseCAMERAPermission,!hasStoragePermission);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
