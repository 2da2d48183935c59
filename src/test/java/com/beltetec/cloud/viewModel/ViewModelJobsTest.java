/*
 * Covers each ViewModel call one at a time against a local server. Every call is answered with
 * canned data, the value posted to its LiveData is checked, and then the recorded request is
 * compared as method, path and parameters. The roundTrip helper answers the call with the given
 * data and returns the posted result, and sent reads back the request just made, so each check
 * pairs with its call in order. Parameters appear in the order the ViewModel adds them; null
 * arguments are left out and empty strings are kept.
 */
package com.beltetec.cloud.viewModel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.data.model.Notice;
import com.beltetec.cloud.data.params.FaultReportReq;
import com.beltetec.cloud.data.params.InstanceRegion;
import com.beltetec.cloud.data.params.ScreenShortUrlReq;
import com.beltetec.cloud.data.params.ThumbnailRegionReq;
import com.beltetec.cloud.ui.group.GroupViewModel;
import com.beltetec.cloud.ui.home.InstanceViewModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * One test a ViewModel job: each call reaches its path with its parameters, and what the server
 * answers is posted to the call's LiveData.
 */
public class ViewModelJobsTest extends ServerTest {
    /**
     * One-item instance page reused by every call that answers with a page of instances; its item
     * carries instance code ab-7.
     */
    private static final String PAGE = "{\"list\":[{\"id\":7,\"instanceCode\":\"ab-7\"}],\"total\":1}";

    @Test
    public void instanceViewModelCalls() throws Exception {
        InstanceViewModel vm = new InstanceViewModel();
        vm.addContext(activity);
        // Arguments are page 1 of 20, instance code ab-7, group 5, needGroup true, both
        // authorization filters false and order 4; the null arguments send nothing.
        assertEquals("ab-7", roundTrip(PAGE, vm.getInstanceResult(),
                () -> vm.getInstances(1, 20, "ab-7", null, "5", null, true, false, false, 4))
                .getSuccess().getInstants().getList().get(0).getInstanceCode());
        // needGroup is sent right after the paging values even though it is a later argument, and
        // groupIds follows the instance code.
        assertEquals("GET /user/instance/page pageNo=1&pageSize=20&needGroup=true&instanceCode=ab-7&groupIds=5"
                + "&unBeAuthorized=false&beAuthorized=false&orderby=4", sent());

        ScreenShortUrlReq urls = new ScreenShortUrlReq();
        urls.setInstanceCodes(Arrays.asList("a", "b"));
        // The screenshot URL request is sent as a JSON body with the codes and the 90-degree
        // rotation.
        urls.setRotate(90);
        assertEquals("http://s/a.png", roundTrip("{\"successList\":[{\"instanceCode\":\"a\",\"url\":\"http://s/a.png\"}]}",
                vm.getScreenShortUrlResult(), () -> vm.getScreenshortUrl(urls)).getSuccess().getSuccessList().get(0).getUrl());
        assertEquals("POST /user/instance/get-screenshot-url {\"instanceCodes\":[\"a\",\"b\"],\"rotate\":90}", sent());

        ThumbnailRegionReq regions = new ThumbnailRegionReq();
        regions.setInstanceRegions(List.of(new InstanceRegion("a")));
        regions.setQuality(80);
        // The same thumbnail answer is reused below for the single screenshot.
        String thumbs = "[{\"instanceCode\":\"a\",\"url\":\"http://s/t.png\"}]";
        assertEquals(1, roundTrip(thumbs, vm.getThumbnailRegionResult(), () -> vm.getThumbnailRegion(regions)).getSuccess().size());
        assertEquals("POST /caCloud/thumbnail/region {\"instanceRegions\":[{\"instanceCode\":\"a\"}],\"quality\":80}", sent());

        // A single screenshot goes through the thumbnail endpoint with quality 100 and a fixed 720
        // by 1080 size, and the first region's URL is the result.
        assertEquals("http://s/t.png", roundTrip(thumbs, vm.getScreenShortResult(), () -> vm.getSignScreenshot("a")).getSuccess().getUrl());
        assertEquals("POST /caCloud/thumbnail/region {\"instanceRegions\":[{\"instanceCode\":\"a\"}],\"quality\":100,\"width\":720,\"height\":1080}", sent());

        // A name change posts a fixed success text rather than the server's empty answer.
        assertEquals("修改云手机名称成功！", roundTrip("\"\"", vm.getComOperationResult(),
                () -> vm.changeInstanceName("mine", List.of(7))).getSuccess().getObject());
        assertEquals("POST /user/instance/changeInstanceName userInstanceName=mine&ids=7", sent());

        assertEquals("云手机将在1-3分钟内完成重启，期间无法控制云手机！", roundTrip("\"\"", vm.getComOperationResult(),
                () -> vm.rebootInstance(Arrays.asList("p1", "p2"))).getSuccess().getObject());
        // A list argument repeats its key once per element, as padCodes does here.
        assertEquals("POST /user/instance/reboot padCodes=p1&padCodes=p2", sent());

        assertEquals("m1", roundTrip("[{\"mobileCategory\":\"m1\"}]", vm.getMobileCategoryResult(),
                () -> vm.getMobileCategory(List.of("a"))).getSuccess().getMobileCategories().get(0).getMobileCategory());
        assertEquals("POST /user/instance/get-mobile-category instanceCodes=a", sent());

        // For renew and reset only the requests are checked; their posted results are not read.
        roundTrip("\"\"", vm.getComOperationResult(), () -> vm.renewInstance(List.of("a"), "m1"));
        assertEquals("POST /user/instance/renew instanceCodes=a&mobileCategory=m1", sent());

        roundTrip("\"\"", vm.getComOperationResult(), () -> vm.resetInstance(List.of("a")));
        assertEquals("POST /user/instance/resetInstance padCodes=a", sent());

        FaultReportReq fault = new FaultReportReq();
        fault.setInstanceCode("a");
        fault.setFaultDesc("black screen");
        // A fault report is sent as form fields taken from the request object, and success posts a
        // fixed text.
        assertEquals("故障上报成功！", roundTrip("\"\"", vm.getComOperationResult(), () -> vm.faultReport(fault)).getSuccess().getObject());
        assertEquals("POST /saas/fault-report/create instanceCode=a&faultDesc=black screen", sent());
    }

    @Test
    public void groupViewModelCalls() throws Exception {
        GroupViewModel vm = new GroupViewModel();
        vm.addContext(activity);
        // getGroup(true, "w") sends the name filter and asks for each group's instances.
        assertEquals("work", roundTrip("[{\"id\":3,\"name\":\"work\"}]", vm.getGroupResult(), () -> vm.getGroup(true, "w"))
                .getSuccess().getGroups().get(0).getName());
        assertEquals("POST /user/group/list name=w&needInstance=true", sent());
        assertEquals("新增分组成功", roundTrip("\"\"", vm.getComOperationResult(), () -> vm.addGroup("g")).getSuccess().getObject());
        // A new group's name is also sent as its remark.
        assertEquals("POST /user/group/create name=g&remark=g", sent());
        assertEquals("编辑分组成功", roundTrip("\"\"", vm.getComOperationResult(), () -> vm.updateGroup("3", "h")).getSuccess().getObject());
        // Editing a group does the same, sending the name as the remark beside the id.
        assertEquals("POST /user/group/update id=3&name=h&remark=h", sent());
        assertEquals("删除分组成功", roundTrip("\"\"", vm.getComOperationResult(), () -> vm.delGroup("3")).getSuccess().getObject());
        assertEquals("POST /user/group/delete id=3", sent());
        assertEquals("移入分组成功", roundTrip("\"\"", vm.getComOperationResult(),
                () -> vm.instanceAddGroup("3", Arrays.asList(7, 8))).getSuccess().getObject());
        // instanceIds repeats once for each of the ids 7 and 8.
        assertEquals("POST /user/group/instance-add id=3&instanceIds=7&instanceIds=8", sent());
    }

    @Test
    public void appViewModelCalls() throws Exception {
        AppViewModel vm = new AppViewModel();
        vm.addContext(activity);
        assertEquals("Maps", roundTrip("{\"list\":[{\"id\":2,\"appName\":\"Maps\"}],\"total\":1}", vm.getAppResult(),
                () -> vm.getApps(1, 20, "M", true)).getSuccess().getApps().getList().get(0).getAppName());
        assertEquals("POST /user/app/page pageNo=1&pageSize=20&appName=M&owner=true", sent());
        assertEquals("p", roundTrip("[{\"appName\":\"Maps\",\"packageName\":\"p\"}]", vm.getInstalledAppResult(),
                () -> vm.getInstalledApps(7, "p", null)).getSuccess().get(0).getPackageName());
        assertEquals("POST /user/app/instance-installed-list instanceId=7&packageName=p", sent());
        // Install and uninstall post fixed task texts whatever list the server returns; cleaning
        // does the same with an object answer.
        assertEquals("安装应用任务提交成功，请稍后进入云手机查看！", roundTrip("[]", vm.getComOperationResult(),
                () -> vm.installApp(2, List.of("a"))).getSuccess().getObject());
        assertEquals("POST /user/app/install appId=2&instanceCodes=a", sent());
        assertEquals("卸载应用任务提交成功，请稍后进入云手机查看！", roundTrip("[]", vm.getComOperationResult(),
                () -> vm.uninstallApp(2, List.of("a"))).getSuccess().getObject());
        assertEquals("POST /user/app/uninstall appId=2&instanceCodes=a", sent());
        assertEquals("清理应用任务提交成功，请稍后进入云手机查看！", roundTrip("{}", vm.getComOperationResult(),
                () -> vm.cleaningApp("p", List.of("a"))).getSuccess().getObject());
        assertEquals("POST /user/app/cleaningApp packageName=p&instanceCodes=a", sent());
        // Unlike the other app calls, deletion posts the server's own message, so the answer is
        // queued directly with a message set.
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"code\":0,\"msg\":\"已删除\",\"data\":\"\"}"));
        vm.deletedApp(2);
        assertEquals("已删除", awaitChange(vm.getComOperationResult()).getSuccess().getObject());
        assertEquals("POST /user/app/delete id=2", sent());
        // The recorded order is owner, isManage, fileName, fileCategory, which is not the argument
        // order.
        assertEquals(Long.valueOf(1), roundTrip("{\"list\":[{\"fileName\":\"f.apk\"}],\"total\":1}", vm.getCloudFileResult(),
                () -> vm.getCloudDiskPage(1, 20, "f", 1, true, false)).getSuccess().getTotal());
        assertEquals("GET /saas/cloud-disk-file/page pageNo=1&pageSize=20&owner=true&isManage=false&fileName=f&fileCategory=1", sent());
        assertEquals(Long.valueOf(4096), roundTrip("4096", vm.getCloudSizeResult(), vm::getCloudTotalSize).getSuccess());
        // A call with no parameters still leaves a trailing space after the path in the recorded
        // form.
        assertEquals("GET /saas/cloud-disk-file/total-size ", sent());
        // The size is also stored as a long under cloud_disk_total_size in the cloud preferences.
        assertEquals(4096, activity.getSharedPreferences("cloud", Context.MODE_PRIVATE).getLong("cloud_disk_total_size", 0));
    }

    @Test
    public void authorizedViewModelCalls() throws Exception {
        AuthorizedViewModel vm = new AuthorizedViewModel();
        vm.addContext(activity);
        assertEquals("授权成功！", roundTrip("\"\"", vm.getAccreditResult(),
                () -> vm.instanceAccredit("13900000000", List.of("a"), 3)).getSuccess().getObject());
        // The third argument is sent as expireTimestamp.
        assertEquals("POST /user/instance/accredit phone=13900000000&instanceCodes=a&expireTimestamp=3", sent());
        String accredits = "{\"list\":[{\"instanceCode\":\"a\",\"serverToken\":\"t\"}],\"total\":1}";
        assertEquals("t", roundTrip(accredits, vm.getAccreditListResult(), () -> vm.getAccreditList(1, 20, "a"))
                .getSuccess().getList().get(0).getServerToken());
        // The instance filter a is sent as instanceParam.
        assertEquals("POST /user/instance/accreditList pageNo=1&pageSize=20&instanceParam=a", sent());
        roundTrip(accredits, vm.getAccreditRecordResult(), () -> vm.getAccreditRecord(1, 20, 1));
        assertEquals("POST /user/instance/getAccreditRecord pageNo=1&pageSize=20&accreditStatus=1", sent());
        // With a null instance filter, instanceParam is left out, and group 5 is sent as groupId.
        assertEquals(1, roundTrip(PAGE, vm.getUnAccreditListResult(), () -> vm.getUnAccreditList(1, 20, null, "5", true, true))
                .getSuccess().getInstants().getList().size());
        assertEquals("POST /user/instance/getUnAccreditList pageNo=1&pageSize=20&needGroup=true&needAccredit=true&groupId=5", sent());
        assertEquals("授权加时成功！", roundTrip("\"\"", vm.getAccreditResult(),
                () -> vm.accredChangeExpireDate(List.of("t"), 3)).getSuccess().getObject());
        // Extending and cancelling address authorizations by the server token read from the list,
        // t here.
        assertEquals("POST /user/instance/accredChangeExpireDate serverTokens=t&expireTime=3", sent());
        assertEquals("取消授权成功！", roundTrip("\"\"", vm.getAccreditResult(), () -> vm.cancelAccredit(List.of("t"))).getSuccess().getObject());
        assertEquals("POST /user/instance/cancelAccredit serverTokens=t", sent());
    }

    @Test
    public void transferViewModelCalls() throws Exception {
        TransferViewModel vm = new TransferViewModel();
        vm.addContext(activity);
        assertEquals("转移成功！", roundTrip("\"\"", vm.getTransferResult(),
                () -> vm.instanceTransfer("13900000000", List.of("a"), "pw")).getSuccess().getObject());
        // The security password is sent with the transfer.
        assertEquals("POST /user/instance/exchangeBind phone=13900000000&instanceCodes=a&securityPwd=pw", sent());
        assertEquals(Long.valueOf(1), roundTrip("{\"list\":[{\"instanceCode\":\"a\"}],\"total\":1}", vm.getTransferRecordResult(),
                () -> vm.getAccreditRecord(1, 20, "")).getSuccess().getTotal());
        // An empty filter is still sent, as instanceParam with no value, unlike a null one.
        assertEquals("GET /user/instance-relocate-record/page pageNo=1&pageSize=20&instanceParam=", sent());
        assertEquals(1, roundTrip(PAGE, vm.getUnTransferListResult(), () -> vm.getUnTransferList(1, 20, "x", "5", true))
                .getSuccess().getInstants().getList().size());
        // Listing phones to transfer uses the same unauthorized-list endpoint, but without
        // needAccredit and with the filter x.
        assertEquals("POST /user/instance/getUnAccreditList pageNo=1&pageSize=20&needGroup=true&instanceParam=x&groupId=5", sent());
    }

    @Test
    public void specViewModelCalls() throws Exception {
        SpecViewModel vm = new SpecViewModel();
        vm.addContext(activity);
        assertEquals("S1", roundTrip("[{\"id\":1,\"specName\":\"S1\"}]", vm.getSpecListResult(), () -> vm.getPhoneSpecList(""))
                .getSuccess().get(0).getSpecName());
        // An empty spec name is still sent as an empty parameter.
        assertEquals("GET /saas/phone-spec/getPhoneSpecList specName=", sent());
        assertEquals("G", roundTrip("[{\"id\":1,\"name\":\"G\"}]", vm.getSpecGroupsResult(), vm::getSpecGroups).getSuccess().get(0).getName());
        assertEquals("GET /saas/phone-spec/getPhoneSpecGroupList ", sent());
        assertEquals("月卡", roundTrip("[{\"id\":3,\"mealId\":2,\"mealName\":\"月卡\",\"price\":10.0}]", vm.getSpecMealResult(),
                () -> vm.getPhoneMealSpecList(1L, 2)).getSuccess().get(0).getMealName());
        assertEquals("GET /saas/phone-meal-spec/getPhoneMealSpecList specId=1&activationType=2", sent());
        // The discount price 9.5 is read as a Float.
        assertEquals(Float.valueOf(9.5f), roundTrip("[{\"id\":4,\"startNum\":1,\"endNum\":5,\"price\":9.5}]", vm.getMealDisCountResult(),
                () -> vm.getPhoneDiscountStepListByMealSpecId(3L, 2)).getSuccess().get(0).getPrice());
        assertEquals("GET /saas/phone-discount-step/getPhoneDiscountStepListByMealSpecId mealSpecId=3&activationType=2", sent());
        assertEquals(1, roundTrip(PAGE, vm.getRenewInstanceListResult(), () -> vm.getRenewInstanceList(1, 20, "x", 1L, true))
                .getSuccess().getInstants().getList().size());
        // Renewable phones come from the same list endpoint, filtered by spec id 1 and
        // needAccredit, with the name filter last.
        assertEquals("POST /user/instance/getUnAccreditList pageNo=1&pageSize=20&specId=1&needAccredit=true&specName=x", sent());
    }

    @Test
    public void payOrderViewModelCalls() throws Exception {
        PayOrderViewModel vm = new PayOrderViewModel();
        vm.addContext(activity);
        // Arguments are activation type 2, spec 1, meal 2, meal spec 3, a null that is not sent,
        // count 2, price 20, and the ids and codes joined by commas. The posted result is the new
        // order id 12.
        assertEquals(12, roundTrip("12", vm.getComOperationResult(),
                () -> vm.createPayOrder(2, 1L, 2L, 3L, null, 2, 20.0f, "7,9", "a,b")).getSuccess().getObject());
        // The float price is formatted as 20.0, and each comma-joined string goes out as a single
        // value.
        assertEquals("POST /pay/order/create activationType=2&specId=1&mealId=2&mealSpecId=3&num=2&price=20.0"
                + "&instanceIds=7,9&instanceCodes=a,b", sent());
        // The order id from creation is submitted with a pay channel and terminal 1; the result
        // exposes the content to display.
        assertEquals("order-12", roundTrip("{\"displayContent\":\"order-12\"}", vm.getPayOrderResult(),
                () -> vm.submitPayOrder(12, "alipay", "1")).getSuccess().getDisplayContent());
        assertEquals("POST /pay/order/submit id=12&channelCode=alipay&terminal=1", sent());
        assertEquals(Long.valueOf(1), roundTrip("{\"list\":[{\"id\":12}],\"total\":1}", vm.getOrderListResult(),
                () -> vm.getPayOrderList(1, 20, null)).getSuccess().getTotal());
        // A null third argument sends no filter.
        assertEquals("GET /pay/order/page pageNo=1&pageSize=20", sent());
    }

    @Test
    public void messageViewModelCalls() throws Exception {
        MessageViewModel vm = new MessageViewModel();
        vm.addContext(activity);
        String messages = "{\"list\":[{\"id\":1,\"templateContent\":\"hi\",\"createTime\":0}],\"total\":1}";
        assertEquals("hi", roundTrip(messages, vm.getNotifyMessageResult(), () -> vm.getNotifyMessages(1, 20))
                .getSuccess().getList().get(0).getTemplateContent());
        assertEquals("GET /system/notify-message/my-page pageNo=1&pageSize=20", sent());
        assertEquals(1, roundTrip("[{\"id\":1,\"templateContent\":\"hi\"}]", vm.getUnreadNotifyMessageResult(),
                vm::getUnreadNotifyMessages).getSuccess().size());
        assertEquals("GET /system/notify-message/get-unread-list ", sent());
        assertEquals("公告", roundTrip("{\"list\":[{\"id\":5,\"title\":\"公告\"}],\"total\":1}", vm.getNoticesResult(),
                () -> vm.getNotices(1, 20)).getSuccess().getList().get(0).getTitle());
        assertEquals("GET /system/notice/my-page-app pageNo=1&pageSize=20", sent());
        // A notice's detail is posted as a Notice on the shared operation LiveData, so it is cast
        // back here.
        Notice notice = (Notice) roundTrip("{\"id\":5,\"content\":\"<p>x</p>\"}", vm.getComOperationResult(),
                () -> vm.getNoticeDetail(5)).getSuccess().getObject();
        assertEquals("<p>x</p>", notice.getContent());
        assertEquals("GET /system/notice/get id=5", sent());
        assertEquals(Integer.valueOf(2), roundTrip("2", vm.getUnreadCountResult(), vm::getNotifyMessageUnreadCount).getSuccess());
        assertEquals("GET /system/notify-message/get-unread-count ", sent());
        // Marking everything read uses PUT and posts a fixed success text when the answer is true.
        assertEquals("操作成功！", roundTrip("true", vm.getComOperationResult(), vm::updateNotifyMessageRead).getSuccess().getObject());
        assertEquals("PUT /system/notify-message/update-all-read ", sent());
    }

    @Test
    public void protocolRedeemSecurityAndIpDataCalls() throws Exception {
        ProtocolViewModel protocols = new ProtocolViewModel();
        protocols.addContext(activity);
        assertEquals("用户协议", roundTrip("{\"title\":\"用户协议\",\"content\":\"...\"}", protocols.getProtocolResult(),
                () -> protocols.getAgreementByType("yhxy")).getSuccess().getTitle());
        // The agreement request adds tenantId 206 as a query parameter beside the type.
        assertEquals("GET /system/agreement/getAgreementByType agreementType=yhxy&tenantId=206", sent());

        RedeemCodeViewModel redeem = new RedeemCodeViewModel();
        redeem.addContext(activity);
        assertEquals("兑换成功", roundTrip("\"兑换成功\"", redeem.getComOperationResult(),
                () -> redeem.redeemCreate("C0DE", 1, 1, 7)).getSuccess().getObject());
        // Here the instance id 7 is sent with the redeem.
        assertEquals("POST /saas/redeem-record/create redeemCode=C0DE&redeemType=1&num=1&instanceId=7", sent());
        assertEquals("S1", roundTrip("{\"code\":\"C0DE\",\"redeemType\":1,\"num\":1,\"specName\":\"S1\"}", redeem.getRedeemCodeResult(),
                () -> redeem.getByCode("C0DE", true)).getSuccess().getSpecName());
        // Passing true sets queryStore, which the redeem screen sends as false.
        assertEquals("GET /saas/redeem-code/getByCode code=C0DE&queryStore=true", sent());
        assertEquals(Long.valueOf(1), roundTrip("{\"list\":[{\"code\":\"C0DE\"}],\"total\":1}", redeem.getRedeemCodeRecordResult(),
                () -> redeem.getRedeemRecord(1, 20, null, 1)).getSuccess().getTotal());
        // A null third argument sends no filter.
        assertEquals("GET /saas/redeem-record/page pageNo=1&pageSize=20&redeemType=1", sent());

        SecurityPwdViewModel security = new SecurityPwdViewModel();
        security.addContext(activity);
        assertEquals("设置安全密码成功！", roundTrip("true", security.getCommOperationResult(),
                () -> security.setSecurityPwd("123456", "pw")).getSuccess().getObject());
        // The password is sent twice, as both the password and its confirmation.
        assertEquals("POST /system/auth/set-security-password code=123456&securityPassword=pw&confirmSecurityPassword=pw", sent());

        IpDataViewModel ip = new IpDataViewModel();
        ip.addContext(activity);
        assertEquals(Integer.valueOf(3), roundTrip("3", ip.getIpDataResult(), ip::getIpData).getSuccess());
        assertEquals("GET /caCloud/get-ipdata ", sent());
        // The value is also stored under ipData in the cloud preferences.
        assertEquals(3, activity.getSharedPreferences("cloud", Context.MODE_PRIVATE).getInt("ipData", 0));
    }
}
