/*
 * Checks behaviour shared by the ViewModels against a local server. It covers the headers on each
 * request and how server error codes, HTTP errors and dropped connections become error results. It
 * also covers the expired sign-in answer, the calls that send nothing without a token, and a few
 * answers that are read as failures or empty results. Each ViewModel is attached to the test
 * activity before use, and each outcome is read by waiting for its LiveData to change. Some tests
 * shut the server down so that every later call in the same test fails at the network level.
 */
package com.beltetec.cloud.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.ui.group.GroupViewModel;
import com.beltetec.cloud.ui.home.InstanceViewModel;
import com.beltetec.cloud.util.TokenUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The rules every ViewModel call rests on: headers, server and HTTP errors, the expired sign-in,
 * the calls that need a token, and the answers some calls treat specially.
 */
public class ViewModelBranchesTest extends ServerTest {
    /**
     * Attaches the test activity before any call, as every ViewModel in these tests is set up.
     */
    private InstanceViewModel instances() {
        InstanceViewModel vm = new InstanceViewModel();
        vm.addContext(activity);
        return vm;
    }

    @Test
    public void requestsCarryTenantAndToken() throws Exception {
        InstanceViewModel vm = instances();
        // Group -999 is passed as the group filter, with page 1 of 20.
        roundTrip("{\"list\":[],\"total\":0}", vm.getInstanceResult(), () -> vm.getInstancesByGroup(1, 20, "-999", false));
        RecordedRequest request = request();
        // Tenant 206 and the bearer token set up for the tests are added to the request headers.
        assertEquals("206", request.getHeader("tenant-id"));
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        // The "-999" group stands for every group and sends no group filter.
        assertNull(request.getRequestUrl().queryParameter("groupIds"));
    }

    @Test
    public void failuresPostTheirMessages() throws Exception {
        InstanceViewModel vm = instances();
        // A non-zero code in the body is a failure even with HTTP 200, and the server's message
        // becomes the error.
        server.enqueue(new MockResponse().setBody("{\"code\":1002,\"msg\":\"实例不存在\",\"data\":null}"));
        vm.getInstances(1, 20, null, null, null, null, false, false, false, 4);
        assertEquals("实例不存在", awaitChange(vm.getInstanceResult()).getError());

        // An HTTP error posts the fixed list-failure text followed by the status code, here 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        vm.getInstances(1, 20, null, null, null, null, false, false, false, 4);
        assertEquals("获取云手机列表失败 500", awaitChange(vm.getInstanceResult()).getError());

        // With the server down the call cannot connect, and the same fixed text ends with the
        // retry suffix instead of a code.
        server.shutdown();
        vm.getInstances(1, 20, null, null, null, null, false, false, false, 4);
        assertEquals("获取云手机列表失败，稍后重试！", awaitChange(vm.getInstanceResult()).getError());
    }

    @Test
    public void aNetworkFailurePostsARetryMessage() throws Exception {
        // Shutting the server first makes every call in this test fail to connect, so each result
        // must carry its own failure prefix plus the shared retry suffix.
        server.shutdown();
        GroupViewModel groups = new GroupViewModel();
        groups.addContext(activity);
        assertRetry("获取实例分组失败", groups.getGroupResult(), () -> groups.getGroup(false, null));
        assertRetry("新增分组失败", groups.getComOperationResult(), () -> groups.addGroup("A"));
        AuthorizedViewModel accredit = new AuthorizedViewModel();
        accredit.addContext(activity);
        assertRetry("授权失败", accredit.getAccreditResult(), () -> accredit.instanceAccredit("13900000000", List.of("ab-7"), 7));
        assertRetry("获取授权列表失败", accredit.getAccreditListResult(), () -> accredit.getAccreditList(1, 20, null));
        PayOrderViewModel pay = new PayOrderViewModel();
        pay.addContext(activity);
        assertRetry("创建支付订单失败", pay.getComOperationResult(), () -> pay.createPayOrder(2, 3L, 1L, 11L, null, 1, 15f, "7", "ab-7"));
        assertRetry("提交支付订单失败", pay.getPayOrderResult(), () -> pay.submitPayOrder(5, "wx", "1"));
        assertRetry("获取订单记录失败", pay.getOrderListResult(), () -> pay.getPayOrderList(1, 20, null));
        ProtocolViewModel protocol = new ProtocolViewModel();
        protocol.addContext(activity);
        assertRetry("获取协议失败", protocol.getProtocolResult(), () -> protocol.getAgreementByType("yhxy"));
        SecurityPwdViewModel security = new SecurityPwdViewModel();
        security.addContext(activity);
        assertRetry("设置安全密码失败", security.getCommOperationResult(), () -> security.setSecurityPwd("000000", "pw"));
        TransferViewModel transfer = new TransferViewModel();
        transfer.addContext(activity);
        assertRetry("转移失败", transfer.getTransferResult(), () -> transfer.instanceTransfer("13900000000", List.of("ab-7"), "pw"));
    }

    /**
     * Runs the call, waits for the LiveData to change and reads getError by reflection, since the
     * result types differ between ViewModels. The expected text is the given prefix followed by
     * the retry suffix.
     */
    private void assertRetry(String failure, LiveData<?> live, Runnable call) throws Exception {
        call.run();
        Object result = awaitChange(live);
        assertEquals(failure + "，稍后重试！", result.getClass().getMethod("getError").invoke(result));
    }

    @Test
    public void expiredSignInOpensTheDialogAndPostsNothing() throws Exception {
        GroupViewModel vm = new GroupViewModel();
        vm.addContext(activity);
        // A 401 code marks the sign-in as expired.
        answer(401, "账号未登录", "null");
        vm.getGroup(false, null);
        // Reading the request confirms the call was sent before its answer is handled.
        request();
        settle();
        // Nothing is posted to the LiveData for an expired sign-in; a dialog is shown instead, and
        // confirming it clears the stored token.
        assertNull(vm.getGroupResult().getValue());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(TokenUtils.hasToken());
    }

    @Test
    public void callsThatNeedATokenSendNothingWithout() throws Exception {
        // With the token cleared, both calls return before reaching the server, so the request
        // count stays 0.
        TokenUtils.setToken(null);
        instances().getInstances(1, 20, null, null, null, null, false, false, false, 4);
        SpecViewModel specs = new SpecViewModel();
        specs.addContext(activity);
        specs.getRenewInstanceList(1, 20, null, 1L, true);
        settle();
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void specialAnswers() throws Exception {
        // A screenshot answer without regions is a failed capture.
        InstanceViewModel vm = instances();
        // The capture is read from a thumbnail-style answer, so an empty array gives the fixed
        // capture failure text.
        assertEquals("截屏失败！", roundTrip("[]", vm.getScreenShortResult(), () -> vm.getSignScreenshot("a")).getError());

        // Discount steps without data are an empty list.
        SpecViewModel specs = new SpecViewModel();
        specs.addContext(activity);
        // A null data field becomes an empty success list rather than an error.
        assertTrue(roundTrip("null", specs.getMealDisCountResult(), () -> specs.getPhoneDiscountStepListByMealSpecId(3L, 2))
                .getSuccess().isEmpty());

        // A security password the server did not set shows its message.
        SecurityPwdViewModel security = new SecurityPwdViewModel();
        security.addContext(activity);
        // Code 0 with data false is still a failure, and the server's message is posted as the
        // error.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"验证码错误\",\"data\":false}"));
        security.setSecurityPwd("000000", "pw");
        assertEquals("验证码错误", awaitChange(security.getCommOperationResult()).getError());
    }
}
