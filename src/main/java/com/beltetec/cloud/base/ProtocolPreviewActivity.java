/*
 * Loads one agreement through ProtocolViewModel and fills the title and content views when the
 * result arrives. The observer is registered before the request is made, so the result reaches the
 * views. An error is toasted, and a result that carries both an error and a success still shows
 * the agreement.
 */
package com.beltetec.cloud.base;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.R;
import com.beltetec.cloud.data.model.Protocol;
import com.beltetec.cloud.viewModel.ProtocolViewModel;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * Shows the agreement of the "agreementType" extra: its title and its (HTML) content.
 */
public class ProtocolPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_preview);
        ((TitleBar) findViewById(R.id.toolbar)).setLeftClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        // Scoped to this activity, so the view model outlives configuration changes, though each
        // onCreate requests the agreement again.
        ProtocolViewModel viewModel = new ViewModelProvider(this).get(ProtocolViewModel.class);
        viewModel.addContext(this);
        // With the activity as owner, results arrive only while it is started, and the observer is
        // dropped when it is destroyed.
        viewModel.getProtocolResult().observe(this, result -> {
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
            }
            Protocol protocol = result.getSuccess();
            if (protocol != null) {
                tvTitle.setText(protocol.getTitle());
                String content = protocol.getContent();
                // Null content shows as empty text; compact mode separates block elements with
                // single newlines.
                tvContent.setText(Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_COMPACT));
            }
        });
        // The type is null when the extra is missing; it is passed on unchanged.
        viewModel.getAgreementByType(getIntent().getStringExtra("agreementType"));
    }
}
