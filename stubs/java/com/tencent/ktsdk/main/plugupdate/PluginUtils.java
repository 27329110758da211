// Stands in for the Tencent TV SDK shell's plug-in helpers: the shell's version, the plug-in
// settings (one JSON object of values per plug-in, under the plug-in's name), reports of update and
// load steps (sent through ShellInnerAPI.reportPluginUpgrade), plain GET requests, the plug-in
// description file, MD5, copying, unzipping and deleting plug-in files.
//
// A description file looks like:
//   <plugin version_code="3011">
//     <depend name="shell" min="3000" max="3999"/>
//     <file name="unisdk.jar" md5="..."/>
//   </plugin>
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.shellmodule.ShellInnerAPI;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class PluginUtils {
    private static final String TAG = "PluginUtils";
    static final String PREFS_NAME = "unisdk_plugin_info";
    static final String ASSETS_BASE = "plugin_install_base";

    public static int getShellVersCode() {
        return ShellVersionMng.Shell_Version_Code;
    }

    public static String getShellVersName() {
        return ShellVersionMng.Shell_Version_name;
    }

    // ---- settings ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Map<String, Object> getSharepreferenceMap(Context context) {
        return new HashMap<String, Object>(prefs(context).getAll());
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Sets one value in the plug-in's JSON object, which PluginInfo reads back. */
    public static synchronized void saveIntForModule(Context context, String moduleName, String key, int value) {
        if (context == null || TextUtils.isEmpty(moduleName)) {
            return;
        }
        JSONObject values;
        try {
            values = new JSONObject(prefs(context).getString(moduleName, "{}"));
        } catch (Exception e) {
            values = new JSONObject();
        }
        try {
            values.put(key, value);
        } catch (Exception e) {
            return;
        }
        prefs(context).edit().putString(moduleName, values.toString()).apply();
    }

    // ---- reports ----

    public static void report(int code, PluginInfo pluginInfo, String msg) {
        Properties prop = new Properties();
        prop.setProperty("code", String.valueOf(code));
        prop.setProperty("msg", msg == null ? "" : msg);
        if (pluginInfo != null) {
            prop.setProperty("plugin_name", pluginInfo.getPluginName() == null ? "" : pluginInfo.getPluginName());
            prop.setProperty("version", String.valueOf(pluginInfo.getPluginVersion()));
        }
        Log.i(TAG, "report " + prop);
        ShellInnerAPI.reportPluginUpgrade(prop);
    }

    // ---- network ----

    public static String connentUrl(String url, String cookie) throws IOException {
        return CommonURLConnReq.connentUrl(url, cookie);
    }

    /** The proxy set through UniSDKShell.setPoxy for the url's scheme, or null for none. */
    public static Proxy getPluginUrlProxy(String url) {
        boolean https = url != null && url.toLowerCase().startsWith("https");
        String ip = https ? UniSDKShell.getProxyIpHttps() : UniSDKShell.getProxyIp();
        int port = https ? UniSDKShell.getProxyPortHttps() : UniSDKShell.getProxyPort();
        if (TextUtils.isEmpty(ip) || port <= 0) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(ip, port));
    }

    // ---- description files ----

    public static PluginDescValue getDescXML(InputStream in) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        Element root = doc.getDocumentElement();
        PluginDescValue value = new PluginDescValue();
        value.mVersionCode = parseInt(root.getAttribute("version_code"), 0);
        NodeList depends = root.getElementsByTagName("depend");
        for (int i = 0; i < depends.getLength(); i++) {
            Element e = (Element) depends.item(i);
            PluginDepend depend = new PluginDepend();
            depend.setPluginName(e.getAttribute("name"));
            depend.setVersion(parseInt(e.getAttribute("version"), 0));
            depend.setMiniVersion(parseInt(e.getAttribute("min"), -1));
            depend.setMaxVersion(parseInt(e.getAttribute("max"), -1));
            value.mDepends.add(depend);
        }
        NodeList files = root.getElementsByTagName("file");
        for (int i = 0; i < files.getLength(); i++) {
            Element e = (Element) files.item(i);
            value.mFilesMD5.put(e.getAttribute("name"), e.getAttribute("md5"));
        }
        return value;
    }

    /** Reads the description file named targetName (in any folder of the zip). */
    public static PluginDescValue readConfigFileFromZip(String zipPath, String targetName) throws Exception {
        ZipFile zip = new ZipFile(zipPath);
        try {
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && new File(entry.getName()).getName().equals(targetName)) {
                    InputStream in = zip.getInputStream(entry);
                    try {
                        return getDescXML(in);
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
        throw new IOException(targetName + " not in " + zipPath);
    }

    private static int parseInt(String s, int def) {
        try {
            return TextUtils.isEmpty(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- files ----

    public static String checkMD5(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "checkMD5 " + file + ": " + e);
            return "";
        }
    }

    /** Copies the folder srcDir, with all it holds, into destDir (as destDir/NAME). */
    public static void copyDir(String srcDir, String destDir) throws IOException {
        File src = new File(srcDir);
        copy(src, new File(destDir, src.getName()));
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()));
                }
            }
        } else {
            InputStream in = new FileInputStream(src);
            try {
                write(in, dest);
            } finally {
                in.close();
            }
        }
    }

    private static void write(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Unzips zipFileName into the folder targetDir; entries that would leave it are refused. */
    public static void UnZipFolder(String zipFileName, String targetDir) throws IOException {
        File target = new File(targetDir);
        String targetPath = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    write(in, out);
                }
            }
        } finally {
            in.close();
        }
    }

    public static void recursionDeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /** Copies assets/assetPath, with all it holds, to destDir/assetPath. */
    public static void copyAssetDirToFiles(Context context, String assetPath, String destDir) throws IOException {
        String[] children = context.getAssets().list(assetPath);
        if (children == null || children.length == 0) {
            InputStream in = context.getAssets().open(assetPath);
            try {
                write(in, new File(destDir, assetPath));
            } finally {
                in.close();
            }
            return;
        }
        for (String child : children) {
            copyAssetDirToFiles(context, assetPath + File.separator + child, destDir);
        }
    }

    /** Deletes the optimised dex files of loaded plug-ins, so they are made again. */
    public static void deleteOptDexInOptPath(Context context) {
        File[] files = new File(DexClassHelper.getOptimizedDexPath(context)).listFiles();
        if (files != null) {
            for (File file : files) {
                recursionDeleteFile(file);
            }
        }
    }

    /**
     * Which plug-ins the app ships in assets/plugin_install_base: 1 for the SDK alone, 3 for the SDK
     * and the player, 0 for none.
     */
    public static int getPluginModelFlag() {
        Context context = UniSDKShell.getContext();
        if (context == null) {
            return 0;
        }
        try {
            String[] names = context.getAssets().list(ASSETS_BASE);
            boolean sdk = false;
            boolean player = false;
            if (names != null) {
                for (String name : names) {
                    sdk |= "unisdk".equals(name);
                    player |= "unisdk_player".equals(name);
                }
            }
            return sdk ? (player ? 3 : 1) : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
