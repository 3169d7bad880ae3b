// Stand-in host's start of the two service replacements on free ports of 127.0.0.1, with the settings pointed at them.
package standin;

import java.io.IOException;

public final class Services {
    public static final String USER = "yrpg";
    public static final String PASSWORD = "yrpg-pass";
    private static SealService seal;
    private static WeComService weCom;

    private Services() {
    }

    /** Starts both once for the JVM and sets the system properties that the code reads. */
    public static synchronized void start() throws IOException {
        if (seal != null) {
            return;
        }
        seal = new SealService(0, USER, PASSWORD);
        weCom = new WeComService(0, "YOUR_CORP_ID", "wecom-secret", "1000002");
        String address = "http://127.0.0.1:" + seal.getPort();
        System.setProperty("yrpg.qunjie.address", address);
        System.setProperty("yrpg.qunjie.download.url", address);
        System.setProperty("yrpg.qunjie.username", USER);
        System.setProperty("yrpg.qunjie.password", PASSWORD);
        System.setProperty("yrpg.qunjie.maxFileSize", "1000");
        System.setProperty("yrpg.yinzhang.secret", "wecom-secret");
        System.setProperty("yrpg.yinzhang.agentid", "1000002");
        System.setProperty("yrpg.yinzhang.address", "http://127.0.0.1:" + weCom.getPort());
    }

    public static SealService seal() {
        return seal;
    }

    public static WeComService weCom() {
        return weCom;
    }
}
