/*
 * Lists notices in pages of 20 with pull-to-refresh and load-more, and opens NoticeDetailActivity
 * for a tapped notice. initData requests page 1 and loadMore requests the next page; both go
 * through MessageViewModel, and the single observer merges each result into noticeList, using
 * pageNo to tell a fresh load from an appended page. total, taken from each non-empty page,
 * decides whether load-more stays enabled.
 */
package com.beltetec.cloud.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.beltetec.cloud.adapter.NoticeViewAdapter;
import com.beltetec.cloud.data.model.Notice;
import com.beltetec.cloud.data.model.NoticeList;
import com.beltetec.cloud.databinding.ActivityNoticeBinding;
import com.beltetec.cloud.viewModel.MessageViewModel;
import com.xuexiang.xui.utils.ViewUtils;
import com.xuexiang.xui.utils.XToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends AppCompatActivity {

    private ActivityNoticeBinding binding;

    private NoticeViewAdapter noticeAdapter;

    private MessageViewModel messageViewModel;

    private List<Notice> noticeList;
    /**
     * Total notice count from the last non-empty page; compared with the loaded count to decide if
     * more pages exist.
     */
    private Long total = 0L;

    /**
     * 1-based page index shared by initData, loadMore and the observer, which reads it to choose
     * between replacing and appending.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNoticeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setLeftClickListener(v -> finish());

        initViews();
        initViewModel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets to page 1 on every start, so coming back from a detail screen reloads the first
        // page.
        initData();
    }

    private void initViewModel() {
        messageViewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        messageViewModel.addContext(this);
        messageViewModel.getNoticesResult().observe(this, noticesResult -> {
            if (noticesResult == null) {
                return;
            }
            if (noticesResult.getError() != null) {
                XToastUtils.toast(noticesResult.getError());
            }
            if (noticesResult.getSuccess() != null) {
                NoticeList noticeRes = noticesResult.getSuccess();
                List<Notice> notices = noticeRes.getList();
                // A null or empty page, first or later, swaps the list for the empty-state view,
                // lets a tap on that view trigger a refresh, and turns load-more off; total is
                // left unchanged.
                if (notices == null || notices.isEmpty()) {
                    binding.rvDeviceManager.setVisibility(View.GONE);
                    binding.llStateful.setVisibility(View.VISIBLE);
                    binding.llStateful.setOnClickListener(v -> {
                        binding.refreshLayout.autoRefresh();
                    });
                    binding.refreshLayout.setEnableLoadMore(false);
                    return;
                }
                total = noticeRes.getTotal();
                // Page 1 replaces the list with the returned one; later pages are appended to it.
                if (1 == pageNo) {
                    noticeList = notices;
                } else {
                    noticeList.addAll(notices);
                }
                noticeAdapter.setItems(noticeList);
                // Clears any no-more-data state left by the load-more listener.
                binding.refreshLayout.resetNoMoreData();
                binding.rvDeviceManager.setVisibility(View.VISIBLE);
                binding.llStateful.setVisibility(View.GONE);
                // Load-more stays on while fewer than total items are loaded: with total 45 and
                // pages of 20, it is on after pages 1 and 2 (20, then 40 items) and off once page
                // 3 brings the count to 45.
                if (total > noticeList.size()) {
                    binding.refreshLayout.setEnableLoadMore(true);
                } else {
                    binding.refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    private void initViews() {
        // ===========列表== 网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.rvDeviceManager.setLayoutManager(gridLayoutManager);

        noticeList = new ArrayList<>();

        noticeAdapter = new NoticeViewAdapter(this, noticeList);
        noticeAdapter.setOnItemClickListener(new NoticeViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Notice notice) {
                Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                // Passes the whole Notice under the "notice" key, which NoticeDetailActivity reads
                // back as a serializable extra.
                intent.putExtra("notice", notice);
                startActivity(intent);
            }
        });
        binding.rvDeviceManager.setAdapter(noticeAdapter);
        ViewUtils.setViewsFont(binding.refreshLayout);
        // 刷新
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            // After a 400 ms delay the list restarts from page 1; finishRefresh runs as soon as
            // the request is issued, not when the data arrives.
            refreshLayout.getLayout().postDelayed(() -> {
                // 重新请求数据
                initData();
                refreshLayout.finishRefresh();
            }, 400);
        });

        // 加载更多
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            refreshLayout.getLayout().postDelayed(() -> {
                // Stops when the adapter already holds total items, marking no more data;
                // otherwise asks for the next page and ends the load-more animation right away,
                // before the result comes back.
                if (noticeAdapter.getItemCount() >= total) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }

                try {
                    // 重新获取数据列表
                    loadMore();
                    refreshLayout.finishLoadMore();
                } catch (Exception e) {
                    XLog.e("加载更多数据失败：" + e);
                }

            }, 400);
        });
    }

    private void initData() {
        pageNo = 1;
        messageViewModel.getNotices(pageNo, pageSize);
    }

    private void loadMore() {
        // Advances the page before the request so the observer sees pageNo above 1 and appends.
        pageNo++;
        messageViewModel.getNotices(pageNo, pageSize);
    }
}
