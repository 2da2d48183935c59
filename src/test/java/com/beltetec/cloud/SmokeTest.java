package com.beltetec.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.beltetec.cloud.data.result.IpDataResult;
import com.beltetec.cloud.viewModel.IpDataViewModel;

import org.junit.Test;

public class SmokeTest extends ServerTest {
    @Test
    public void ipData() throws Exception {
        answer(0, "", "3");
        IpDataViewModel vm = new IpDataViewModel();
        vm.addContext(activity);
        vm.getIpData();
        IpDataResult r = await(vm.getIpDataResult());
        assertNotNull(r);
        assertEquals(Integer.valueOf(3), r.getSuccess());
        assertEquals("/app-api/caCloud/get-ipdata", request().getPath());
    }
}
