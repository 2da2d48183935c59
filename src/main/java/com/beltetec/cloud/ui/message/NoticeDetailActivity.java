/*
 * Shows one notice: the title and formatted time come straight from the Notice passed in the
 * intent, and the body is fetched by id through MessageViewModel and rendered as HTML in a
 * WebView. The observer is registered before getNoticeDetail is called, and the body appears only
 * once a result with a positive id arrives.
 */
package com.beltetec.cloud.ui.message;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.data.model.Notice;
import com.beltetec.cloud.databinding.ActivityNoticeDetailBinding;
import com.beltetec.cloud.util.TimeUtil;
import com.beltetec.cloud.viewModel.MessageViewModel;
import com.xuexiang.xui.utils.XToastUtils;

public class NoticeDetailActivity extends AppCompatActivity {

    private ActivityNoticeDetailBinding binding;

    private Notice mNotice;

    private MessageViewModel messageViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNoticeDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setLeftClickListener(v -> finish());

        initExtra();
    }

    private void initExtra() {
        // 从Intent中获取序列化的参数
        Intent intent = getIntent();
        // The starting intent must carry a Notice under "notice"; the lines below use it without a
        // null check.
        mNotice = (Notice) intent.getSerializableExtra("notice");
        binding.tvTitle.setText(mNotice.getTitle());
        binding.tvTime.setText(TimeUtil.formatNoticeTime(mNotice.getCreateTime()));

        messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        messageViewModel.addContext(this);
        messageViewModel.getComOperationResult().observe(this, comOperationResult -> {
            if (comOperationResult == null) {
                return;
            }
            if (comOperationResult.getError() != null) {
                XToastUtils.toast(comOperationResult.getError());
            }
            if (comOperationResult.getSuccess() != null) {
                // The success object is cast to Notice; a null notice or an id of 0 or less leaves
                // the body empty.
                Notice notice = (Notice) comOperationResult.getSuccess().getObject();
                if (notice == null || notice.getId() <= 0) {
                    return;
                }
                showHtmlContent(notice.getContent());
            }
        });
        messageViewModel.getNoticeDetail(mNotice.getId());
    }

    /**
     * 通过webview控件加载网页的介绍信息
     */
    private void showHtmlContent(String content) {
        // Wraps the body in a full page whose viewport matches the device width and whose style
        // removes body margins and caps images and videos at the page width, so wide media fits
        // the screen.
        String headContent = "<!DOCTYPE html><html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<style>body { margin:0; padding:0px; } img, video { max-width:100%; }</style>" +
                "</head>" +
                "<body>" + content + "</body></html>";

        binding.tvContent.getSettings().setJavaScriptEnabled(true);
        binding.tvContent.getSettings().setLoadWithOverviewMode(true); // 设置WebView加载页面时缩放至屏幕适合的大小
        binding.tvContent.getSettings().setUseWideViewPort(true); // 设置WebView使用宽视图端口(Wide Viewport)
        // Loaded as UTF-8 text/html with no base URL and no history URL.
        binding.tvContent.loadDataWithBaseURL(null, headContent, "text/html", "UTF-8", null);

    }
}
