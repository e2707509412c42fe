/*
 * Feeds canned JSON replies to the static ResponseParser methods and checks, for every ResultCode
 * a method handles, five things: the returned value, the toast, whether LoginActivity starts,
 * whether a CloseEvent is posted, and whether the stored userId is cleared. setUp builds the
 * context passed to the parsers that take one and subscribes the test to the default EventBus so
 * onClose can count events. tearDown removes that subscription. Each test method calls check once
 * per parser. check rebuilds the stored user and takes fresh baselines before every case, so cases
 * do not depend on each other's side effects.
 */
package com.taldavio.adcloudcp;

import static com.taldavio.adcloudcp.util.ResponseParser.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldavio.adcloudcp.activity.BuildingActivity;
import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.model.RegistEntity;
import com.taldavio.adcloudcp.model.Terminal;
import com.taldavio.adcloudcp.model.UserInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;

/**
 * ResponseParser's ResultCode branches. Each case is "code|toast|flags|returned", code "!" standing
 * for malformed JSON; flags: L = opens the login screen and posts CloseEvent, C = clears the stored
 * user.
 */
public class ResponseParserTest extends AppTestBase {
    /**
     * Context handed to the parsers that take an Activity; a BuildingActivity brought through
     * setup() so it is fully created.
     */
    private Activity screen;
    /**
     * Running count of CloseEvents received; it is never reset, so check compares it with the
     * value taken before each case.
     */
    private int closeEvents;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(BuildingActivity.class).setup().get();
        // Without this registration onClose never runs and every L case fails its CloseEvent
        // count; the matching unregister keeps earlier test instances off the shared default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onClose(CloseEvent event) {
        closeEvents++;
    }

    /**
     * Each case is split with limit -1 so empty fields survive: "0|||null" gives
     * {"0","","","null"}, while without -1 "!|||" would shrink to one element and f[3] would
     * throw.
     */
    private void check(String json, Function<String, Object> parser, String... cases) {
        for (String c : cases) {
            String[] f = c.split("\\|", -1);
            // Every case starts from a stored user whose userId is 7 and whose other fields are
            // defaults, so the C flag shows as 7 turning into -1 and counters written by parsers
            // start at 0.
            UserInfo stored = new UserInfo();
            stored.userId = 7;
            AdCloudApplication.getInstance().saveUserInfo(stored);
            // Toast and CloseEvent baselines are taken per case, so only what this parse adds is
            // compared.
            int toasts = ShadowToast.shownToastCount();
            int closes = closeEvents;
            // Empties the queue of started activities so the check after parsing sees only an
            // activity this case started.
            while (shadowOf(app()).getNextStartedActivity() != null) {
                // drop what earlier cases started
            }
            // "!" sends the truncated text {"ResultCode": instead of the template; otherwise every
            // "#" becomes the code, e.g. {"ResultCode":"#"} with "-2" gives {"ResultCode":"-2"}.
            // String.valueOf makes a null return read "null", so an empty expected field means the
            // parser returned an empty string.
            String returned = String.valueOf(parser.apply(f[0].equals("!") ? "{\"ResultCode\":" : json.replace("#", f[0])));
            assertEquals(c, f[3], returned);
            // An empty toast field means no new toast at all; a non-empty one means exactly one
            // more toast, whose text is then compared.
            assertEquals(c, f[1].isEmpty() ? toasts : toasts + 1, ShadowToast.shownToastCount());
            if (!f[1].isEmpty()) {
                assertEquals(c, f[1], toast());
            }
            Intent next = shadowOf(app()).getNextStartedActivity();
            // With L the next started activity must be LoginActivity; without it nothing may have
            // been started.
            assertEquals(c, f[2].contains("L") ? LoginActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
            assertEquals(c, f[2].contains("L") ? closes + 1 : closes, closeEvents);
            // getInt falls back to -1 when the userId key is absent, so C expects -1 and every
            // other case expects the 7 saved above.
            assertEquals(c, f[2].contains("C") ? -1 : 7,
                    app().getSharedPreferences("userInfo", 0).getInt("userId", -1));
        }
    }

    /**
     * The application's current UserInfo, read after parsing to see the fields a parser wrote into
     * it.
     */
    private static UserInfo user() {
        return AdCloudApplication.getInstance().getUserInfo();
    }

    @Test
    public void loginAndCompanyReplies() {
        // On "0" the expected toast equals the reply's ResultMsg; on "1" the four user fields come
        // back joined with commas.
        check("{\"ResultCode\":\"#\",\"ResultMsg\":\"手机号或密码错误\",\"Telep\":\"13800000001\",\"userId\":101,\"roleName\":\"管理员\",\"cropId\":1}",
                j -> {
                    UserInfo u = parseUserInfo(j);
                    return u == null ? null : u.userId + "," + u.telephone + "," + u.roleName + "," + u.cropId;
                },
                "1|||101,13800000001,管理员,1", "0|手机号或密码错误||null", "!|||null");
        // A "0" reply that carries no ResultMsg gives null and shows no toast.
        check("{\"ResultCode\":\"#\"}", j -> parseUserInfo(j), "0|||null");

        // The second company carries only cropId; the expected selected flags are true for the
        // first list entry and false for the second.
        check("{\"ResultCode\":\"#\",\"cropList\":[{\"cropId\":3,\"cropName\":\"云端视界\",\"terAmount\":1},{\"cropId\":1}]}",
                j -> {
                    List<CompanyEntity> l = parseCompanyList(j, screen);
                    return l == null ? null : l.size() + "," + l.get(0).cropId + "," + l.get(0).cropName + ","
                            + l.get(0).terminalAmount + "," + l.get(0).selected + "," + l.get(1).selected;
                },
                "1|||2,3,云端视界,1,true,false", "-2|登录超时，请重新登录|LC|null", "0|请求失败||null", "!|||null");

        // The amount is read from ter_amount here, not terAmount as in the list. On "1" the
        // reply's roleName must also end up in the "userInfo" preferences.
        check("{\"ResultCode\":\"#\",\"cropId\":2,\"cropName\":\"星辰科技\",\"ter_amount\":4,\"roleName\":\"操作员\"}",
                j -> {
                    CompanyEntity e = parseCompanyInfo(j, screen);
                    return e == null ? null : e.cropId + "," + e.cropName + "," + e.terminalAmount + ","
                            + app().getSharedPreferences("userInfo", 0).getString("roleName", "");
                },
                "1|||2,星辰科技,4,操作员", "-2|登录超时，请重新登录|LC|null", "2|没有开通该公司||null",
                "0|请求失败||null", "!|||null");
    }

    @Test
    public void codeAndToastReplies() {
        // This parser returns the code itself as text. "1" and "0" show no toast, and "-2" opens
        // login but, unlike the company parsers, leaves the stored user in place.
        check("{\"ResultCode\":\"#\"}", j -> parseResultCodeWithToast(j, screen),
                "1|||1", "0|||0", "2|终端注册码重复||2", "5|beacon被绑定过||5", "-1|参数不正确||-1",
                "-2|登录超时，请重新登录|L|-2", "-3|token无效||-3", "!|||");
        // Only "1" yields an entity (code and amount); every other code gives null, with the toast
        // naming the reason.
        check("{\"ResultCode\":\"#\",\"amount\":4}",
                j -> {
                    RegistEntity e = parseRegistResult(j, screen);
                    return e == null ? null : e.resultCode + "," + e.amount;
                },
                "1|||1,4", "0|请求失败||null", "-4|系统异常，注册失败||null", "2|终端注册码重复||null",
                "5|beacon被绑定过||null", "4|终端授权数不足||null", "-1|参数不正确||null",
                "-2|登录超时，请重新登录|L|null", "-3|token无效||null", "!|||null");
        // Here "1" and "0" also toast, and "-2" toasts the shorter "用户超时" while still opening
        // login.
        check("{\"ResultCode\":\"#\"}", j -> parseMaterialResult(j, screen),
                "1|素材操作成功||1", "0|素材操作失败||0", "-1|参数不正确||-1", "-2|用户超时|L|-2",
                "-3|token无效||-3", "-4|素材正在使用中，不能删除||-4", "!|||");
        // The count comes back only on "1"; every other code yields 0, and "-2" toasts without
        // opening login.
        check("{\"ResultCode\":\"#\",\"materialCount\":6}", j -> parseMaterialCount(j, screen),
                "1|||6", "0|请求失败||0", "-1|参数不正确||0", "-2|用户超时||0", "-3|token无效||0", "!|||0");
        // The reply's message field is returned for every parsed code, even failures; only
        // malformed JSON gives an empty string.
        check("{\"ResultCode\":\"#\",\"message\":\"m\"}", j -> parseDeleteResult(j, screen),
                "1|素材删除成功||m", "0|请求失败||m", "-1|参数不正确||m", "-2|用户超时||m", "-3|token无效||m",
                "-4|素材正在使用中，不能删除||m", "!|||");
        // The three counters land in the user only on "1", giving "234"; otherwise they keep the
        // zeros of the fresh UserInfo from check, hence "000".
        check("{\"ResultCode\":\"#\",\"terminalCount\":2,\"materialCount\":3,\"programCount\":4}",
                j -> parseStatisticsResult(j, screen) + "," + user().terminalCount + user().materialCount
                        + user().programCount,
                "1|||true,234", "0|||false,000", "-1|参数不正确||false,000",
                "-2|登录超时，请重新登录|L|false,000", "-3|token无效||false,000", "!|||false,000");
    }

    @Test
    public void terminalAndMaterialListReplies() {
        // parseTerminal takes no context, and its "-2" only toasts: no login screen, no
        // CloseEvent, and the stored user is kept. The unlisted code "9" falls to the generic "失败"
        // toast.
        check("{\"ResultCode\":\"#\",\"terminalInfo\":[{\"terName\":\"大堂\",\"terCode\":\"T1\",\"if_type_t\":1}],"
                        + "\"beaconInfo\":{\"extenalId\":\"B1\",\"major\":\"a\"}}",
                j -> {
                    Terminal t = parseTerminal(j);
                    return t == null ? null : t.screens.get(0).name + "," + t.screens.get(0).terCode + ","
                            + t.screens.get(0).type + "," + t.beacon.externalId + "," + t.beacon.major;
                },
                "1|||大堂,T1,1,B1,a", "2|未注册或未绑定||null", "-1|参数不正确||null",
                "-2|登录超时，请重新登录||null", "-3|token 无效||null", "9|失败||null", "!|||null");

        // Runs for statu 0 and 2 only. The copy into status is needed because the lambda cannot
        // capture the loop variable, which changes.
        for (int type = 0; type <= 2; type += 2) {
            int status = type;
            // Expected tails read "item data,savePath,pages for statu 0 then statu 2,audit flag
            // then delete flag". For statu 0 with "1", totalPageNo 3 fills the first page count
            // ("30"). For statu 2 it fills the second ("03") and the audit flag stays 0 ("01").
            // Failure codes still set both flags ("11"), and only malformed JSON leaves everything
            // at zero.
            check("{\"ResultCode\":\"#\",\"approveFlag\":1,\"delFlag\":1,\"resourceList\":[{\"id\":5,\"resName\":\"海报\","
                            + "\"mediaType\":\"jpg\"}],\"page\":{\"totalPageNo\":3},\"savePath\":\"http://x/\"}",
                    j -> {
                        List<Material> l = parseResourceList(j, screen, status);
                        UserInfo u = user();
                        return (l == null ? null : l.size() + "," + l.get(0).id + "," + l.get(0).resName + ","
                                + l.get(0).format + "," + u.imageServerUrl) + ","
                                + u.statusZeroPageCount + u.statusTwoPageCount + "," + u.auditForbidden + u.deleteForbidden;
                    },
                    type == 0 ? new String[] {"1|||1,5,海报,jpg,http://x/,30,11", "-2|登录超时，请重新登录|L|null,00,11",
                            "0|请求失败||null,00,11", "!|||null,00,00"}
                            : new String[] {"1|||1,5,海报,jpg,http://x/,03,01"});
        }
    }
}
