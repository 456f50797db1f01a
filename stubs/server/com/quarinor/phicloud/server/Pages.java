package com.quarinor.phicloud.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement for the app's backend (stand-in server, test code only): the plain HTML
 * pages the app opens in its WebView: the user agreement, the member privileges page and the draw
 * pages (which use the app's "phibox" JavaScript bridge when it is there).
 */
final class Pages {
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "phibox/agreement", "public/member/content", "draw", "draw/", "draw/share.html"));

    private Pages() {
    }

    static boolean has(String path) {
        return PATHS.contains(path);
    }

    static String render(String path, CloudState s) {
        switch (path) {
            case "phibox/agreement":
                return agreement();
            case "public/member/content":
                return member(s);
            case "draw/share.html":
                return page("邀请好友", "<p>邀请好友注册 PhiCloud，双方各得7天VIP会员。</p>"
                        + "<p><a href='" + s.base + "draw/'>返回抽奖</a></p>");
            default:
                return page("幸运抽奖", "<p id='who'></p>"
                        + "<p>每备份满100张照片可获得一次抽奖机会，奖品为VIP会员时长。</p>"
                        + "<p><button onclick='if(window.phibox)phibox.openVip()'>开通会员</button> "
                        + "<button onclick=\"if(window.phibox)phibox.shareUrl('" + s.base + "draw/share.html')\">邀请好友</button></p>"
                        + "<script>if(window.phibox){var m=phibox.getMobile();"
                        + "if(m)document.getElementById('who').textContent='当前账号：'+m;}</script>");
        }
    }

    private static String agreement() {
        return page("PhiCloud 用户服务协议",
                "<h3>一、服务内容</h3><p>PhiCloud 为用户提供文件存储、照片视频备份、微信文件备份和通讯录备份服务。</p>"
                        + "<h3>二、账号</h3><p>用户以手机号注册账号，应妥善保管密码，对账号下的行为负责。</p>"
                        + "<h3>三、存储空间</h3><p>普通用户享有10G空间；VIP会员2T，超级会员5T。超出容量时无法继续上传。</p>"
                        + "<h3>四、隐私</h3><p>我们仅为提供服务而保存您上传的文件，不会向第三方披露，法律另有规定的除外。</p>"
                        + "<h3>五、删除</h3><p>删除的文件进入回收站，可还原或彻底删除；彻底删除后无法恢复。</p>"
                        + "<h3>六、其他</h3><p>使用本服务即表示您同意本协议。</p>");
    }

    private static String member(CloudState s) {
        StringBuilder sb = new StringBuilder("<h3>会员特权</h3><ul>");
        for (Map<String, Object> p : s.privileges) {
            sb.append("<li><b>").append(esc(String.valueOf(p.get("title")))).append("</b>：")
                    .append(esc(String.valueOf(p.get("description")))).append("</li>");
        }
        sb.append("</ul><h3>会员套餐</h3><ul>");
        for (CloudState.Goods g : s.goods.values()) {
            sb.append("<li>").append(esc(g.title)).append(" ¥").append(g.price).append("（").append(esc(g.quota))
                    .append("）</li>");
        }
        return page("会员中心", sb.append("</ul>").toString());
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width,initial-scale=1'><title>" + title + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.6}button{padding:8px 16px}</style>"
                + "</head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
