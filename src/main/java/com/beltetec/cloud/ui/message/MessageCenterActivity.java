/*
 * Shows two entries, notices and notify messages, and keeps the notify-message entry's unread
 * badge and latest-message date current. MessageViewModel is created in initViewModel from
 * onCreate, and its two LiveData results drive the badge number and the date text. initData
 * re-requests both each time the screen starts or resumes. Tapping the notify entry marks messages
 * read through the view model and hides the badge before opening NotifyMessageActivity.
 */
package com.beltetec.cloud.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.data.model.NotifyMessage;
import com.beltetec.cloud.databinding.ActivityMessageCenterBinding;
import com.beltetec.cloud.viewModel.MessageViewModel;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xui.widget.textview.badge.Badge;
import com.xuexiang.xui.widget.textview.badge.BadgeView;
import com.xuexiang.xutil.data.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends AppCompatActivity {

    private ActivityMessageCenterBinding binding;

    private Badge mBadge;

    private MessageViewModel messageViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMessageCenterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setLeftClickListener(v -> finish());

        // Placeholder spaces give the right-bottom text view some content; the badge below is
        // bound to that view.
        binding.stvNotifyMessage.setRightBottomString("             ");
        binding.stvNotice.setOnClickListener(v -> {
            Intent intent = new Intent(this, NoticeActivity.class);
            startActivity(intent);
        });
        binding.stvNotifyMessage.setOnClickListener(v -> {
            // Marks the messages read and hides the badge at once, without waiting for a new
            // count; the next initData call refreshes it.
            messageViewModel.updateNotifyMessageRead();
            mBadge.hide(true);
            Intent intent = new Intent(this, NotifyMessageActivity.class);
            startActivity(intent);
        });
        // Built after the click listeners are set but before initViewModel, so the count observer
        // has a badge to update.
        mBadge = new BadgeView(this)
                .bindTarget(binding.stvNotifyMessage.getRightBottomTextView())
                .setBadgeGravity(Gravity.END | Gravity.CENTER)
                .setBadgePadding(3, true)
                .setBadgeTextSize(10, true);
        initViewModel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs from both onStart and onResume, so coming back from a child screen refreshes the
        // unread count and the date.
        initData();
    }

    private void initData() {
        messageViewModel.getUnreadNotifyMessages();
        messageViewModel.getNotifyMessageUnreadCount();
    }

    private void initViewModel() {
        messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        messageViewModel.addContext(this);
        messageViewModel.getUnreadCountResult().observe(this, numberResult -> {
            if (numberResult == null) {
                return;
            }
            if (numberResult.getError() != null) {
                XToastUtils.toast(numberResult.getError());
            }
            if (numberResult.getSuccess() != null) {
                // A count of 0 is set and then hidden, so the badge disappears when nothing is
                // unread.
                mBadge.setBadgeNumber(numberResult.getSuccess());
                if (numberResult.getSuccess() == 0) {
                    mBadge.hide(false);
                }
            }
        });
        messageViewModel.getUnreadNotifyMessageResult().observe(this, unreadNotifyMessageResult -> {
            if (unreadNotifyMessageResult == null) {
                return;
            }
            if (unreadNotifyMessageResult.getError() != null) {
                XToastUtils.toast(unreadNotifyMessageResult.getError());
            }
            if (unreadNotifyMessageResult.getSuccess() != null) {
                // The date is cleared first so it stays blank when the unread list is empty.
                binding.stvNotifyMessage.setRightTopString("");
                List<NotifyMessage> messageList = unreadNotifyMessageResult.getSuccess();
                if (messageList != null && !messageList.isEmpty()) {
                    // Only the first message's createTime is shown; it is passed to Date as epoch
                    // milliseconds and formatted as year.month.day.
                    NotifyMessage notifyMessage = messageList.get(0);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
                    Date date = new Date(notifyMessage.getCreateTime());
                    binding.stvNotifyMessage.setRightTopString(DateUtils.date2String(date, dateFormat));
                }
            }
        });
    }
}
