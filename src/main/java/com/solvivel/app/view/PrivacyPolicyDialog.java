/*
 * Shows a modal that asks the user to accept the service agreement and privacy policy before
 * continuing. onCreate sizes the window, then initView fills the text from HTML and replaces its
 * links with clickable spans that open pages in WebViewActivity. The agree and cancel buttons
 * forward to an optional OnPrivacyClickListener and then dismiss. The listener is set through the
 * chainable setter before show and is cleared when the window detaches.
 */
package com.solvivel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.solvivel.app.R;
import com.solvivel.app.WebViewActivity;

/**
 * Des:
 * ------------------------------------------------------------------
 * 服务协议与隐私政策弹框
 */
public class PrivacyPolicyDialog extends AppCompatDialog {

    /**
     * context
     */
    private Context mContext;

    /**
     * 点击回调
     */
    private OnPrivacyClickListener onPrivacyClickListener;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context, R.style.view_BaseDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* @ 上下文 */
        mContext = getContext();

        /* @ 设置布局 */
        setContentView(R.layout.dialog_privacy_policy);

        /* @ 设置不能手动取消 */
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        /* @ 调整显示参数 */
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 80% of the screen width, truncated to an int; for example, 1080 px gives
            // 864 px. The height wraps the content.
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.windowAnimations = R.style.view_IOSAnimStyle;
            window.setAttributes(layoutParams);
        }

        /* @ initView */
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {

        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        Button btn_agreed = findViewById(R.id.btn_agreed);
        Button btn_cancel = findViewById(R.id.btn_cancel);

        tv_title.setText("服务协议与隐私政策");

        tv_content.setText(Html.fromHtml("请你务必审慎阅读、充分理解<font color='#0093FF'><a href=\"yilu://UserAgreement\">《服务协议》</a></font>及<font color='#0093FF'><a href=\"yilu://PrivacyPolicy\">《隐私政策》</a></font>,请点击“同意”开始接受我们的服务。"));
        // Without LinkMovementMethod, taps on the spans are never sent to their onClick.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());  //设置超链接可以点击
        // A transparent highlight stops the tapped link from flashing a background color.
        tv_content.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));

        btn_agreed.setOnClickListener(v -> {
            // The listener is optional, so the dialog still closes when none was set.
            if (onPrivacyClickListener != null) onPrivacyClickListener.onAgree();
            dismiss();
        });

        btn_cancel.setOnClickListener(v -> {
            if (onPrivacyClickListener != null) onPrivacyClickListener.onCancel();
            dismiss();
        });

        /*---------- Html内容解析 ----------*/

        /* @ CharSequence */
        CharSequence charSequence = tv_content.getText();
        // The rebuild runs only when the text is Spannable. Otherwise the default link spans from
        // Html.fromHtml stay in place.
        if (charSequence instanceof Spannable) {
            int end = charSequence.length();
            Spannable spannable = (Spannable) charSequence;
            // URL spans are read from the original text because clearSpans on the copy would lose
            // their ranges.
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
            // Clearing removes every span, including the font color and URL spans parsed from the
            // HTML. Only the spans added in the loop then remain.
            style.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                // Each link keeps its exact character range and gets a MyClickSpan, so a tap goes
                // to the in-app handler instead of a default URL intent.
                style.setSpan(new MyClickSpan(urlSpan.getURL()), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The color span restores the blue that clearSpans removed from the parsed font
                // tags.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#0093FF")), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_content.setText(style);
        }
        /*---------- Html内容解析 ----------*/
    }

    /**
     * 点击事件
     */
    private class MyClickSpan extends ClickableSpan {
        private String url;

        /**
         * Stores the raw href from the HTML so onClick can compare it.
         */
        public MyClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The link keeps its color but is drawn without an underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Only exact matches on the two hrefs open a page, and any other href does nothing.
            // Matches are tested with equals on the literal, so a null url simply falls through.
            if ("yilu://UserAgreement".equals(url)) {
                WebViewActivity.Companion.startActivity(mContext, "https://www.app-site.example/sign/user_agreement");
            } else if ("yilu://PrivacyPolicy".equals(url)) {
                WebViewActivity.Companion.startActivity(mContext, "https://www.app-site.example/sign/privacy_policy");
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Des: 设置弹框的点击事件回调
     * Other: PrivacyPolicyDialog(上下文).setOnPrivacyClickListener(点击事件的回调).show();
     * ------------------------------------------------------------------
     */
    public PrivacyPolicyDialog setOnPrivacyClickListener(OnPrivacyClickListener onPrivacyClickListener) {
        this.onPrivacyClickListener = onPrivacyClickListener;
        // Returning this allows a chain such as construct, set the listener, then show.
        return this;
    }

    /**
     * Des: 弹框的点击事件回调
     * ------------------------------------------------------------------
     */
    public interface OnPrivacyClickListener {
        void onAgree();    //同意
        void onCancel();   //不同意
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener after detach keeps the dialog from holding it. If the dialog is
        // shown again, the listener has to be set again.
        onPrivacyClickListener = null;
    }
}
