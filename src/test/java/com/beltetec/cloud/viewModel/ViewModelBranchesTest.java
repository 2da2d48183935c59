package com.beltetec.cloud.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.ui.group.GroupViewModel;
import com.beltetec.cloud.ui.home.InstanceViewModel;
import com.beltetec.cloud.util.TokenUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The rules every ViewModel call rests on: headers, server and HTTP errors, the expired sign-in,
 * the calls that need a token, and the answers some calls treat specially.
 */
public class ViewModelBranchesTest extends ServerTest {
    private InstanceViewModel instances() {
        InstanceViewModel vm = new InstanceViewModel();
        vm.addContext(activity);
        return vm;
    }

    @Test
    public void requestsCarryTenantAndToken() throws Exception {
        InstanceViewModel vm = instances();
        roundTrip("{\"list\":[],\"total\":0}", vm.getInstanceResult(), () -> vm.getInstancesByGroup(1, 20, "-999", false));
        RecordedRequest request = request();
        assertEquals("206", request.getHeader("tenant-id"));
        assertEquals("Bearer token-1", request.getHeader("Authorization"));
        // The "-999" group stands for every group and sends no group filter.
        assertNull(request.getRequestUrl().queryParameter("groupIds"));
    }

    @Test
    public void failuresPostTheirMessages() throws Exception {
        InstanceViewModel vm = instances();
        server.enqueue(new MockResponse().setBody("{\"code\":1002,\"msg\":\"实例不存在\",\"data\":null}"));
        vm.getInstances(1, 20, null, null, null, null, false, false, false, 4);
        assertEquals("实例不存在", awaitChange(vm.getInstanceResult()).getError());

        server.enqueue(new MockResponse().setResponseCode(500));
        vm.getInstances(1, 20, null, null, null, null, false, false, false, 4);
        assertEquals("获取云手机列表失败 500", awaitChange(vm.getInstanceResult()).getError());

        server.shutdown();
        vm.getInstances(1, 20, null, null, null, null, false, false, false, 4);
        assertEquals("获取云手机列表失败，稍后重试！", awaitChange(vm.getInstanceResult()).getError());
    }

    @Test
    public void expiredSignInOpensTheDialogAndPostsNothing() throws Exception {
        GroupViewModel vm = new GroupViewModel();
        vm.addContext(activity);
        answer(401, "账号未登录", "null");
        vm.getGroup(false, null);
        request();
        settle();
        assertNull(vm.getGroupResult().getValue());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(TokenUtils.hasToken());
    }

    @Test
    public void callsThatNeedATokenSendNothingWithout() throws Exception {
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
        assertEquals("截屏失败！", roundTrip("[]", vm.getScreenShortResult(), () -> vm.getSignScreenshot("a")).getError());

        // Discount steps without data are an empty list.
        SpecViewModel specs = new SpecViewModel();
        specs.addContext(activity);
        assertTrue(roundTrip("null", specs.getMealDisCountResult(), () -> specs.getPhoneDiscountStepListByMealSpecId(3L, 2))
                .getSuccess().isEmpty());

        // A security password the server did not set shows its message.
        SecurityPwdViewModel security = new SecurityPwdViewModel();
        security.addContext(activity);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"验证码错误\",\"data\":false}"));
        security.setSecurityPwd("000000", "pw");
        assertEquals("验证码错误", awaitChange(security.getCommOperationResult()).getError());
    }
}
