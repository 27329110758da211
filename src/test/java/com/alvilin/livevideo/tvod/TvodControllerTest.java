package com.alvilin.livevideo.tvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.common.entity.livevideo.LiveVideoState;
import com.alvilin.common.entity.livevideo.VoucherListResult;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvodControllerTest {

    private static Response response(int state, Object data) {
        Response response = new Response();
        response.setState(state);
        response.setResultData(data);
        return response;
    }

    @Test
    public void playableAnswerBecomesTheStateTheProgramPageChecks() throws Exception {
        TvodController controller = new TvodController();
        final List<LiveVideoState> answers = new ArrayList<>();
        controller.setPlayableInfoListener(answers::add);

        JSONObject data = new JSONObject().put("playable", 1).put("payStatus", 7)
                .put("price", "990").put("vipPrice", "500").put("endTime", 0).put("lifeTime", 0);
        controller.onResponse(new Request(), 32,
                response(1, new JSONObject().put("data", data.toString()).toString()));
        LiveVideoState state = answers.get(0);
        assertTrue(state.isActive());
        assertEquals(7, state.type);
        assertEquals("990", state.title);
        assertEquals("500", state.image);
        assertTrue(state.url != null && state.desc != null);

        // not playable, a failed request or an unreadable body all answer "not paid"
        controller.onResponse(new Request(), 32, response(1,
                new JSONObject().put("data", data.put("playable", 0).toString()).toString()));
        assertFalse(answers.get(1).isActive());
        controller.onResponse(new Request(), 32, response(404, null));
        controller.onResponse(new Request(), 32, response(1, new JSONObject()));
        assertEquals(4, answers.size());
        assertNull(answers.get(2));
        assertNull(answers.get(3));
    }

    @Test
    public void voucherUseSucceedsOnlyOnCodeZeroAndVouchersNeedAVipAccount() {
        TvodController controller = new TvodController();
        final List<String> uses = new ArrayList<>();
        controller.setVoucherUseListener(new VoucherUseListener() {
            @Override
            public void onVoucherUseSuccessListener() {
                uses.add("ok");
            }

            @Override
            public void onVoucherUseFailListener(String error) {
                uses.add(error);
            }
        });
        controller.onResponse(new Request(), 33, response(1, "{\"code\":0}"));
        controller.onResponse(new Request(), 33, response(1, "{\"code\":3,\"message\":\"used up\"}"));
        controller.onResponse(new Request(), 33, response(2, null));
        assertEquals("ok", uses.get(0));
        assertEquals("used up", uses.get(1));
        assertEquals("由于网络原因，请重试", uses.get(2));

        // the account is not VIP, so its vouchers are not usable: the list is emptied, the counts
        // stay as the server sent them
        final List<VoucherListResult> lists = new ArrayList<>();
        controller.setVouchersListener(lists::add);
        controller.onResponse(new Request(), 34, response(1,
                "{\"count\":1,\"total\":1,\"vouchers\":[{\"type\":1,\"count\":1,\"expireTime\":4102444800}]}"));
        controller.onResponse(new Request(), 34, response(5, null));
        assertEquals(1, lists.get(0).getCount());
        assertTrue(lists.get(0).getVouchers().isEmpty());
        assertNull(lists.get(1));
    }
}
