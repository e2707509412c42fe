/*
 * Turns JSON response strings from the server into model objects or result codes, keyed on the
 * ResultCode string, where "1" means success. Several parsers also act on the UI: they show toasts
 * through AdCloudApplication, and some of them, on "-2", start LoginActivity with the given
 * Context and post a CloseEvent on the default EventBus. Some read and change the application-wide
 * UserInfo and save it through the application, so later calls see the updated flags and counts. A
 * malformed string is caught as a JSONException and printed, and the method returns its null,
 * empty or default value.
 */
package com.taldavio.adcloudcp.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.activity.LoginActivity;
import com.taldavio.adcloudcp.event.CloseEvent;
import com.taldavio.adcloudcp.model.Beainfo;
import com.taldavio.adcloudcp.model.CompanyEntity;
import com.taldavio.adcloudcp.model.Material;
import com.taldavio.adcloudcp.model.RegistEntity;
import com.taldavio.adcloudcp.model.TerInfo;
import com.taldavio.adcloudcp.model.Terminal;
import com.taldavio.adcloudcp.model.UseScenarioEntity;
import com.taldavio.adcloudcp.model.UserInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：
 * 响应结果解析
 */
public class ResponseParser {
    /**
     * 解析用户登录信息
     */
    public static UserInfo parseUserInfo(String response) {
        // Stays null unless ResultCode is "1"; a parse error also leaves it null.
        UserInfo userInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing ResultCode reads as an empty string and takes the failure path.
            String result = jsonObject.optString("ResultCode");
            if (result != null && result.equals("1")) {
                userInfo = new UserInfo();
                userInfo.telephone = jsonObject.optString("Telep");
                userInfo.userName = jsonObject.optString("username");
                userInfo.picUrl = jsonObject.optString("picUrl");
                // optInt yields 0 for a missing or non-numeric field, so absent ids come back as
                // 0.
                userInfo.userId = jsonObject.optInt("userId");
                userInfo.roleName = jsonObject.optString("roleName");
                userInfo.roleId = jsonObject.optInt("roleId");
                userInfo.cropId = jsonObject.optInt("cropId");
                userInfo.cropName = jsonObject.optString("cropName");
                userInfo.approveFlag = jsonObject.optInt("approveFlag");
                userInfo.parentCropId = jsonObject.optInt("parentCropId");
            } else if (result != null && !TextUtils.isEmpty(jsonObject.optString("ResultMsg"))) {
                String msg = jsonObject.optString("ResultMsg");
                AdCloudApplication.showToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 解析场景列表
     */
    public static ArrayList<UseScenarioEntity> parseScenarioList(String scenarioList, Context context) {
        try {
            // Null is returned for "-2", for any other failure code after its toast, and on a
            // parse error. An empty list is returned only for "1" with no or an empty
            // scenarioList.
            ArrayList<UseScenarioEntity> scenarios = null;
            JSONObject jsonObject = new JSONObject(scenarioList);
            String result = jsonObject.optString("ResultCode");
            if (result != null && result.equals("1")) {
                scenarios = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("scenarioList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        UseScenarioEntity scenario = new UseScenarioEntity();
                        scenario.id = item.optInt("id");
                        scenario.name = item.optString("name");
                        scenarios.add(scenario);
                    }

                }
            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("登录超时，请重新登录");
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
                return null;
            } else {
                AdCloudApplication.showToast("请求失败");
            }
            return scenarios;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For type 16 the counts are written both to the application-wide message and to the returned
     * one. Example: {"type":16,"jsonObject":"{\"errCount\":3}"} returns a message with
     * abnormalCount 3 and 0 in the other three counts.
     */
    public static Message parseMessage(String response) {
        // One Message is built per call. Types other than 16 return it with its default fields,
        // while an empty payload or a parse error returns null.
        Message message = new Message();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int type = jsonObject.optInt("type");
            Log.i("mqtt1", "type" + type);

            // type 16 carries the statistics counts
            if (type == 16) {
                String json = jsonObject.optString("jsonObject");
                // optString returns "" for an absent key, so a missing jsonObject field and an
                // empty one both end in null.
                if (!json.isEmpty()) {
                    JSONObject counts = new JSONObject(json);
                    // Each count is read twice from the same object, so the shared message and the
                    // returned one always get equal values.
                    AdCloudApplication.getInstance().getMessage().abnormalCount = counts.optInt("errCount");
                    message.abnormalCount = counts.optInt("errCount");
                    AdCloudApplication.getInstance().getMessage().materialCount = counts.optInt("matCount");
                    message.materialCount = counts.optInt("matCount");
                    AdCloudApplication.getInstance().getMessage().totalCount = counts.optInt("totalCount");
                    message.totalCount = counts.optInt("totalCount");
                    AdCloudApplication.getInstance().getMessage().programCount = counts.optInt("proCount");
                    message.programCount = counts.optInt("proCount");
                    Log.i("mqtt1", "ercount" + AdCloudApplication.getInstance().getMessage().abnormalCount);
                    return message;
                } else {
                    Log.i("mqtt1", "jsong is null");
                    return null;

                }

            } else {
                return message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析用户资源列表
     */
    public static ArrayList<Material> parseResourceList(String resourceList, Context context, int type) {
        try {
            // Stays null on every path except ResultCode "1".
            ArrayList<Material> resources = null;
            JSONObject jsonObject = new JSONObject(resourceList);
            String result = jsonObject.optString("ResultCode");

            // These flags are stored and saved before ResultCode is checked. A missing flag, as in
            // failure and timeout responses, keeps the stored value. Only type 0 updates
            // auditForbidden.
            UserInfo userInfo = AdCloudApplication.getInstance().getUserInfo();
            // Example: with type 0 and no approveFlag in the response, the fallback is the current
            // auditForbidden, so it is written back unchanged.
            if (type == 0) {
                int approveFlag = jsonObject.optInt("approveFlag", userInfo.auditForbidden);
                userInfo.auditForbidden = approveFlag;
            }
            int delFlag = jsonObject.optInt("delFlag", userInfo.deleteForbidden);
            userInfo.deleteForbidden = delFlag;
            // This save happens before the failure branches, so it runs for every parsed response,
            // including "-2".
            AdCloudApplication.getInstance().saveUserInfo(userInfo);

            if (result != null && result.equals("1")) {
                // A success response with no or an empty resourceList returns this empty list, not
                // null.
                resources = new ArrayList<>();

                JSONArray array = jsonObject.optJSONArray("resourceList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        Material resource = new Material();
                        resource.id = item.optInt("id");
                        resource.createBy = item.optString("createBy");
                        resource.resName = item.optString("resName");
                        Log.i("wjm", resource.resName);
                        resource.format = item.optString("mediaType");
                        resource.saveStorageUrl = item.optString("saveStorageUrl");
                        resource.thumbnailUrl = item.optString("thumbnailUrl");
                        resource.createTime = item.optString("createTime");
                        resources.add(resource);
                    }

                }
                JSONObject pageJson = jsonObject.optJSONObject("page");
                if (pageJson != null) {
                    // type selects the counter of status 0, 1 or 2. Any other
                    // type changes none of the three but still saves.
                    int count = pageJson.optInt("totalPageNo");
                    // Example: type 1 with page {"totalPageNo":5} sets statusOnePageCount to 5.
                    if (type == 0) {
                        userInfo.statusZeroPageCount = count;
                    } else if (type == 1) {
                        userInfo.statusOnePageCount = count;
                    } else if (type == 2) {
                        userInfo.statusTwoPageCount = count;
                    }

                    AdCloudApplication.getInstance().saveUserInfo(userInfo);
                }
                // These two fields are set on the application's UserInfo after this method's last
                // saveUserInfo call.
                String thumbPath = jsonObject.optString("thumbPath");
                AdCloudApplication.getInstance().getUserInfo().thumbPath = thumbPath;
                String savePath = jsonObject.optString("savePath");
                AdCloudApplication.getInstance().getUserInfo().imageServerUrl = savePath;
            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("登录超时，请重新登录");
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
                return null;
            } else {
                AdCloudApplication.showToast("请求失败");
            }
            return resources;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ResultCode "1" returns a Terminal even when terminalInfo and beaconInfo are both absent. In
     * that case screens and beacon stay as the Terminal was constructed. Other codes show a
     * toast and return null. Unlike the list parsers, "-2" here only shows a toast and does not
     * open the login screen.
     */
    public static Terminal parseTerminal(String response) {
        Terminal terminal = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("ResultCode");
            LogUtil.logInfo("wh", "ResultCode" + result);
            if (result != null) {
                LogUtil.logInfo("wh", "ResultCode11" + result);
                if (result.equals("1")) {
                    LogUtil.logInfo("wh", "ResultCode222" + result);
                    terminal = new Terminal();
                    JSONArray array = jsonObject.optJSONArray("terminalInfo");
                    // screens is assigned only when terminalInfo has at least one entry.
                    if (array != null && array.length() > 0) {
                        ArrayList<TerInfo> terinfos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            TerInfo terminalInfo = new TerInfo();
                            terminalInfo.name = obj.optString("terName");
                            terminalInfo.terCode = obj.optString("terCode");
                            terminalInfo.terCodeBelow = obj.optString("ter_code_below");
                            terminalInfo.type = obj.optInt("if_type_t");
                            terinfos.add(terminalInfo);
                        }
                        if (terinfos != null && terinfos.size() > 0) {
                            terminal.screens = terinfos;
                        }
                    }
                    Log.i("wjm", "hahaha0");

                    JSONObject beaconJson = jsonObject.optJSONObject("beaconInfo");
                    if (beaconJson != null) {
                        Beainfo beainfo = new Beainfo();
                        beainfo.beaCode = beaconJson.optString("beaCode");
                        // rid is read as a long, while major, minor and uuid are read as strings.
                        beainfo.rid = beaconJson.optLong("rid");
                        beainfo.major = beaconJson.optString("major");
                        beainfo.minor = beaconJson.optString("minor");
                        beainfo.uuid = beaconJson.optString("uuid");
                        beainfo.externalId = beaconJson.optString("extenalId");
                        terminal.beacon = beainfo;
                        LogUtil.logInfo("wh", "terminal.beainfo.beaName" + terminal.beacon.minor);
                    }
                } else if (result.equals("2")) {
                    AdCloudApplication.showToast("未注册或未绑定");
                } else if (result.equals("-1")) {
                    AdCloudApplication.showToast("参数不正确");

                } else if (result.equals("-2")) {
                    AdCloudApplication.showToast("登录超时，请重新登录");


                } else if (result.equals("-3")) {
                    AdCloudApplication.showToast("token 无效");

                } else {
                    AdCloudApplication.showToast("失败");
                }
            }
        } catch (JSONException e) {
            // A parse error returns null here, before the trailing log line.
            e.printStackTrace();
            Log.i("wjm", "解析错误");
            return null;
        }
        Log.i("wjm", "hahaha1");

        return terminal;
    }


    /**
     * 解析公司列表
     */
    public static ArrayList<CompanyEntity> parseCompanyList(String response, Context context) {
        Log.i("wjm", "get companyDate" + response);
        // Stays null for every failure code and on a parse error; it becomes an empty list on "1"
        // with no cropList.
        ArrayList<CompanyEntity> companies = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("ResultCode");
            if (result != null && result.equals("1")) {
                companies = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("cropList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        CompanyEntity company = new CompanyEntity();
                        company.parentCropId = item.optInt("parentCropId");
                        company.cropId = item.optInt("cropId");
                        company.cropName = item.optString("cropName");
                        company.terminalAmount = item.optInt("terAmount");
                        // Example: with three companies in cropList, only the entry at index 0
                        // starts selected.
                        if (i == 0) {
                            company.selected = true;
                        }
                        companies.add(company);
                    }
                }
            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("登录超时，请重新登录");
                // Unlike the scenario and resource parsers, this path also clears the stored user
                // info before opening the login screen.
                AdCloudApplication.getInstance().clearUserInfo(null);
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
                return null;

            } else {
                AdCloudApplication.showToast("请求失败");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return companies;
    }

    /**
     * 解析注册设备返回结果
     */
    public static RegistEntity parseRegistResult(String response, Context context) {
        // Stays null for every code except "1". Codes outside the listed ones return null with no
        // toast.
        RegistEntity registEntity = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("ResultCode");
            Log.i("wjm", "注册结果返回" + response);
            if (result.equals("1")) {
                registEntity = new RegistEntity();
                registEntity.resultCode = result;
                registEntity.amount = jsonObject.optInt("amount");

            } else if (result.equals("0")) {
                AdCloudApplication.showToast("请求失败");

            } else if (result.equals("-4")) {
                AdCloudApplication.showToast("系统异常，注册失败");

            } else if (result.equals("2")) {
                AdCloudApplication.showToast("终端注册码重复");

            } else if (result.equals("5")) {
                AdCloudApplication.showToast("beacon被绑定过");

            } else if (result.equals("4")) {
                AdCloudApplication.showToast("终端授权数不足");

            } else if (result.equals("-1")) {
                AdCloudApplication.showToast("参数不正确");

            } else if (result.equals("-2")) {
                // This code opens the login screen and posts a CloseEvent, but the method still
                // returns null.
                AdCloudApplication.showToast("登录超时，请重新登录");
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
            } else if (result.equals("-3")) {
                AdCloudApplication.showToast("token无效");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registEntity;
    }

    /**
     * 根据结果信息显示 toast
     */
    public static String parseResultCodeWithToast(String response, Context context) {
        // The raw ResultCode is returned for the caller to branch on; it is "" when the response
        // cannot be parsed.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.optString("ResultCode");
            Log.i("wjm", "注册结果返回" + response);
            if (result.equals("1") || result.equals("0")) {
                // no toast for these codes
            } else if (result.equals("2")) {
                AdCloudApplication.showToast("终端注册码重复");

            } else if (result.equals("5")) {
                AdCloudApplication.showToast("beacon被绑定过");

            }
            // This second chain runs independently of the first. Since the codes differ, at most
            // one toast appears per call; for example, "-2" matches nothing above and is handled
            // here.
            if (result.equals("-1")) {
                AdCloudApplication.showToast("参数不正确");

            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("登录超时，请重新登录");
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
            } else if (result.equals("-3")) {
                AdCloudApplication.showToast("token无效");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析素材操作结果
     */
    public static String parseMaterialResult(String response, Context context) {
        // Every listed code shows its own toast, including success. The code itself is returned,
        // and it is "" on a parse error.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.optString("ResultCode");
            if (result.equals("1")) {
                AdCloudApplication.showToast("素材操作成功");
            } else if (result.equals("0")) {
                AdCloudApplication.showToast("素材操作失败");

            } else if (result.equals("-1")) {
                AdCloudApplication.showToast("参数不正确");

            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("用户超时");
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
            } else if (result.equals("-3")) {
                AdCloudApplication.showToast("token无效");

            } else if (result.equals("-4")) {
                AdCloudApplication.showToast("素材正在使用中，不能删除");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析素材数量
     */
    public static int parseMaterialCount(String response, Context context) {
        // 0 is returned both for a real count of zero and for any failure code or parse error.
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("ResultCode");
            Log.i("wjm", "注册结果返回" + response);
            if (result.equals("1")) {

                count = jsonObject.optInt("materialCount");

            } else if (result.equals("0")) {
                AdCloudApplication.showToast("请求失败");

            } else if (result.equals("-1")) {
                AdCloudApplication.showToast("参数不正确");

            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("用户超时");

            }
            // This check is separate from the chain above, but the codes do not overlap, so only
            // one toast appears.
            if (result.equals("-3")) {
                AdCloudApplication.showToast("token无效");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;

    }

    /**
     * 解析素材删除结果
     */
    public static String parseDeleteResult(String response, Context context) {
        // The server's "message" field is returned whatever the ResultCode is. It is "" when that
        // field is absent or the response cannot be parsed.
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("ResultCode");
            Log.i("wjm", "注册结果返回" + response);
            if (result.equals("1")) {
                AdCloudApplication.showToast("素材删除成功");

            } else if (result.equals("0")) {
                AdCloudApplication.showToast("请求失败");
            } else if (result.equals("-1")) {
                AdCloudApplication.showToast("参数不正确");

            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("用户超时");

            }
            if (result.equals("-3")) {
                AdCloudApplication.showToast("token无效");

            } else if (result.equals("-4")) {
                AdCloudApplication.showToast("素材正在使用中，不能删除");
            }
            // This is read after the toasts, so a failure code still yields whatever message the
            // server sent.
            message = jsonObject.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("wjm", message);
        return message;
    }

    /**
     * 解析统计数
     */
    public static boolean parseStatisticsResult(String response, Context context) {
        // Returns true only for "1"; every other code and any parse error return false.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("ResultCode");
            Log.i("wjm", "注册结果返回" + response);
            if (result.equals("1")) {
                Log.i("wjm", "final" + result);
                // The counts are written to the in-memory UserInfo only, and no saveUserInfo call
                // follows in this method.
                AdCloudApplication.getInstance().getUserInfo().terminalCount = jsonObject.optInt("terminalCount");
                AdCloudApplication.getInstance().getUserInfo().materialCount = jsonObject.optInt("materialCount");
                AdCloudApplication.getInstance().getUserInfo().programCount = jsonObject.optInt("programCount");
                Log.i("wjm", "final22222" + result);
                return true;
            } else if (result.equals("0")) {
                return false;
            } else if (result.equals("-1")) {
                AdCloudApplication.showToast("参数不正确");

            } else if (result.equals("-2")) {
                AdCloudApplication.showToast("登录超时，请重新登录");
                context.startActivity(new Intent(context, LoginActivity.class));
                EventBus.getDefault().post(new CloseEvent());
            } else if (result.equals("-3")) {
                AdCloudApplication.showToast("token无效");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析结果码
     */
    public static String parseResultCode(String response) {
        // No toast or navigation happens here; the result is "" on a parse error or a missing
        // code.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.optString("ResultCode");
            Log.i("wjm", "注册结果返回" + response);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析公司信息
     */
    public static CompanyEntity parseCompanyInfo(String response, Context context) {
        // Only "1" returns a company. That branch also copies role, approval and company fields
        // into UserInfo and saves it.
        CompanyEntity companyEntity = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String resultCode = jsonObject.optString("ResultCode");
            if (resultCode.equals("1")) {
                companyEntity = new CompanyEntity();
                UserInfo userInfo = AdCloudApplication.getInstance().getUserInfo();
                userInfo.roleId = jsonObject.optInt("roleId");
                userInfo.roleName = jsonObject.optString("roleName");

                userInfo.approveFlag = jsonObject.optInt("approveFlag");
                userInfo.parentCropId = jsonObject.optInt("parentCropId");

                // terminalAmount comes from "ter_amount" here, whereas parseCompanyList reads
                // "terAmount".
                companyEntity.cropId = jsonObject.optInt("cropId");
                companyEntity.terminalAmount = jsonObject.optInt("ter_amount");
                companyEntity.cropName = jsonObject.optString("cropName");
                companyEntity.parentCropId = jsonObject.optInt("parentCropId");
                // The company's own name and parent id overwrite the UserInfo values just set,
                // before the save.
                userInfo.cropName = companyEntity.cropName;
                userInfo.parentCropId = companyEntity.parentCropId;
                AdCloudApplication.getInstance().saveUserInfo(userInfo);
            } else if (resultCode.equals("-2")) {
                AdCloudApplication.showToast("登录超时，请重新登录");
                AdCloudApplication.getInstance().clearUserInfo(null);
                EventBus.getDefault().post(new CloseEvent());

                context.startActivity(new Intent(context, LoginActivity.class));

            } else if (resultCode.equals("2")) {
                AdCloudApplication.showToast("没有开通该公司");
            } else {
                AdCloudApplication.showToast("请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return companyEntity;
    }
}
