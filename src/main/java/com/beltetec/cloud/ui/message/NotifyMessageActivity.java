/*
 * Requests the first page of notify messages, 20 per page. Each message becomes one list row: its
 * template content, a line break, then its creation time formatted by TimeUtil.
 */
package com.beltetec.cloud.ui.message;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.R;
import com.beltetec.cloud.data.model.NotifyMessage;
import com.beltetec.cloud.util.TimeUtil;
import com.beltetec.cloud.viewModel.MessageViewModel;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notify messages (first page): each one's content and time.
 */
public class NotifyMessageActivity extends AppCompatActivity {

    /**
     * Only this one page is requested, so later messages are not loaded here.
     */
    private final Integer pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_message);
        ((TitleBar) findViewById(R.id.toolbar)).setLeftClickListener(v -> finish());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.lv_notify_message)).setAdapter(adapter);

        MessageViewModel messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        messageViewModel.addContext(this);
        messageViewModel.getNotifyMessageResult().observe(this, notifyMessageResult -> {
            if (notifyMessageResult == null) {
                return;
            }
            // An error is toasted, but any data in the same result is still shown.
            if (notifyMessageResult.getError() != null) {
                XToastUtils.toast(notifyMessageResult.getError());
            }
            if (notifyMessageResult.getSuccess() != null) {
                // The adapter is cleared first, so a later result replaces the rows rather than
                // adding to them.
                adapter.clear();
                List<NotifyMessage> messages = notifyMessageResult.getSuccess().getList();
                // A null list leaves the screen empty after the clear.
                if (messages != null) {
                    for (NotifyMessage message : messages) {
                        adapter.add(message.getTemplateContent() + "\n" + TimeUtil.formatNoticeTime(message.getCreateTime()));
                    }
                }
            }
        });
        messageViewModel.getNotifyMessages(1, pageSize);
    }
}
