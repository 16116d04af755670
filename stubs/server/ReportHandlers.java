/*
 * Part of the server stand-in (see StubServer): fault and misuse reports, kept with the bike as "reports"; a report
 * without a bike code (the adopter's feedback) is kept with the user. A report with a photo names the file the app
 * uploaded just before (live_photos).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import static server.StubServer.*;

final class ReportHandlers {
    static void register() {
        on("user_report_event", q -> {
            String code = Objects.toString(q.s("bike_code"), "").trim();
            JSONObject b = State.bikes.get(code), r = new JSONObject(true);
            String photo = Objects.toString(q.s("live_photos"), ""), des = Objects.toString(q.s("des_infos"), "").trim();
            String type = Objects.toString(q.s("event_type"), "0");
            if (b == null && !code.isEmpty()) throw fail("请扫描正确的车辆编号");
            if (!type.matches("\\d+") || "0".equals(type) && des.isEmpty()) throw fail("请选择问题类型或填写描述");
            if (!photo.isEmpty() && !State.files.containsKey(photo)) throw fail("照片未上传");
            if (des.length() > 300) throw fail("描述不能超过300字");
            r.put("user_id", q.user.getInteger("user_id"));
            for (String f : "user_role event_type report_time report_lng report_lat live_photos".split(" ")) r.put(f, q.s(f));
            r.put("des_infos", des);
            State.list(b == null ? q.user : b, "reports").add(r);
            return ok("反馈成功");
        });
    }
}
