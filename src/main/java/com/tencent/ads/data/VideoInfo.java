/*
 * Requests the ad list for one AdRequest with a blocking HTTP GET issued from either constructor,
 * then turns each /root/adList/item element of the XML reply into an AdItem with its report,
 * click-report and rich-data settings. The first constructor takes aid, oaid and duration the
 * caller already knows and passes them into the parameter map from AdPing.getLViewMap. The second
 * sends an adaptor flag instead; when the flag is set, it also reads the adLoc and adGetv blocks
 * from the same reply, filling the aid, oaid, tpid, vid2aid, merge and bitrate fields. When no
 * Document comes back, getAdItem returns null rather than an empty array.
 */
package com.tencent.ads.data;

import android.text.TextUtils;

import com.tencent.ads.network.InternetService;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdPing;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.utility.XmlParser;
import com.tencent.ads.view.AdRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VideoInfo {

    private AdRequest req;
    /**
     * Only the second constructor sets this. When it is true, parseAdItem also fills the
     * aid-related and merge fields from the same response.
     */
    private boolean adaptor;

    private String aid;
    private String oaid;
    private String isVip;
    private String adFlag;
    private String videoDuration;
    /**
     * Null until a Document is parsed; an empty array means the reply had no ad items.
     */
    private AdItem[] adItemArray;
    private String videoInfoURL;
    /**
     * Like isVip, adFlag and tpid, this is filled only in adaptor mode; the first constructor
     * leaves it null.
     */
    private String vid2aid;

    /** 视频id 的合并信息 */
    private String oid2url;
    /** 视频的码率信息 */
    private String br;
    /** 视频的ID */
    private String id;
    /** 是否有合并 */
    private int merged;

    private String tpid;

    private Document doc;

    /**
     * The arguments are stored first and are never replaced later, because adaptor stays false in
     * this constructor and parseAidInfo is skipped.
     */
    public VideoInfo(AdRequest req, String aid, String oaid , String duration) {
        this.req = req;
        this.aid = aid;
        this.oaid = oaid;
        this.videoDuration = duration;
        adItemArray = null;

        videoInfoURL = AdConfig.getInstance().getOidUrl();

        Map<String, String> data = AdPing.getLViewMap(req, aid, oaid, duration);
        parseData(data);
    }

    public VideoInfo(AdRequest req , boolean adaptor) {
    	this.req = req;
    	this.adaptor = adaptor;
    	adItemArray = null;

    	videoInfoURL = AdConfig.getInstance().getOidUrl();
        // Converts the flag to 1 or 0 for getLViewMap. With adaptor false, aid, oaid and duration
        // stay null here, unlike in the other constructor.
        int adaptorValue = 0;
        if(adaptor){
        	adaptorValue = 1;
        }
        Map<String, String> data = AdPing.getLViewMap(req,adaptorValue);
    	parseData(data);
    }

    private void parseData(Map<String, String> data) {
        // doc is kept even when it holds no items, so getDocument can expose the raw reply.
        doc = requestInfo(data);
        if (doc != null) {
            adItemArray = parseAdItem(doc);
        } else {
            SLog.d("VideoInfo doc is null");
        }
    }

    /**
     * Overwrites the fields with the adLoc values from this reply. It is called after the item
     * loop, so it runs only when a Document was received.
     */
    private void parseAidInfo(Document doc){
    	videoDuration = XmlParser.getNodeTextValue(doc, "/root/adLoc/duration");
        isVip = XmlParser.getNodeTextValue(doc, "/root/adLoc/isvip");
        adFlag = XmlParser.getNodeTextValue(doc, "/root/adLoc/adFlag");
        aid = XmlParser.getNodeTextValue(doc, "/root/adLoc/aid");
        oaid = XmlParser.getNodeTextValue(doc, "/root/adLoc/oaid");
        vid2aid = XmlParser.getNodeTextValue(doc, "/root/adLoc/vid2aid");
        tpid = XmlParser.getNodeTextValue(doc, "/root/adLoc/tpid");
    }

    /**
     * merged changes only when the text is numeric, so a missing or non-numeric value leaves it at
     * 0.
     */
    private void parseVmindInfo(Document doc) {
    	String mer = XmlParser.getNodeTextValue(doc, "/root/adGetv/merged");
    	if(Utils.isNumeric(mer)){
    		merged = Integer.parseInt(mer);
    	}
        oid2url = XmlParser.getNodeTextValue(doc, "/root/adGetv/oid2url");
        br = XmlParser.getNodeTextValue(doc, "/root/adGetv/br");
        id = XmlParser.getNodeTextValue(doc, "/root/adGetv/id");
    }

    /**
     * Builds one AdItem per matching node, in document order. The sub-XPaths below are evaluated
     * against each item node passed to XmlParser.
     */
    private AdItem[] parseAdItem(Document doc) {
        String itemXpath = "/root/adList/item[*]";
        ArrayList<Node> nlist = XmlParser.getNodeList(doc, itemXpath);
        ArrayList<AdItem> itemList = new ArrayList<AdItem>();

        String oidXpath = "item/order_id";
        String vidXpath = "item/image/vid";
        String durationXpath = "item/duration";
        String linkXpath = "item/link";
        String rptUrlXpath = "item/reportUrl";
        String rptTimeXpath = "item/ReportTime";
        String urlListXpath = "item/image/url[*]";
        String widthXpath = "item/image/width";
        String heightXpath = "item/image/height";
        String md5Xpath = "item/image/md5";
        String csXpath = "item/image/cs";
        String noClickXpath = "item/no_click";
        String controlParamsXpath = "item/params";

        // The item's 1-based position in the list, stored as lcount on each AdItem; with three
        // items they get 1, 2 and 3.
        int lcount = 1;
        for (Node node : nlist) {
            AdItem adItem = new AdItem();

            String oid = XmlParser.getNodeTextValue(node, oidXpath);
            String vvid = XmlParser.getNodeTextValue(node, vidXpath);
            String duration = XmlParser.getNodeTextValue(node, durationXpath);
            String clickUrl = XmlParser.getNodeTextValue(node, linkXpath);
            String rptUrl = XmlParser.getNodeTextValue(node, rptUrlXpath);
            String rptTime = XmlParser.getNodeTextValue(node, rptTimeXpath);
            String width = XmlParser.getNodeTextValue(node, widthXpath);
            String height = XmlParser.getNodeTextValue(node, heightXpath);
            String md5 = XmlParser.getNodeTextValue(node, md5Xpath);
            String cs = XmlParser.getNodeTextValue(node, csXpath);
            String noClick = XmlParser.getNodeTextValue(node, noClickXpath);
            String controlParams = XmlParser.getNodeTextValue(node, controlParamsXpath);
            ArrayList<String> urlList = XmlParser.getNodeTextValueList(node, urlListXpath);

            // A non-numeric number falls back to 0 and a non-numeric order id to 1, so the
            // parseInt and parseLong calls below only see strings that passed Utils.isNumeric or
            // the fallback. For example, a width of "abc" becomes "0" and setWidth(0).
            if (!Utils.isNumeric(rptTime)) {
                rptTime = "0";
            }

            if (!Utils.isNumeric(duration)) {
                duration = "0";
            }

            if (!Utils.isNumeric(width)) {
                width = "0";
            }

            if (!Utils.isNumeric(height)) {
                height = "0";
            }

            if (!Utils.isNumeric(oid)) {
                oid = "1";
            }

            // noClick becomes empty rather than null; other text values, such as vid, md5, cs and
            // the click URL, pass through as returned.
            if(noClick == null){
            	noClick = "";
            }

            ReportItem[] urlItemArray = parseReportUrlOther(node);
            ReportItem[] urlSdkItemArray = parseReportUrlSdk(node);
            ReportClickItem[] clickItemArray = parseReportClickUrl(node);

            // The main report entry is built even when reportUrl is absent; only its time is
            // defaulted.
            ReportItem reportItem = new ReportItem(rptUrl, Integer.parseInt(rptTime));

            adItem.setOid(Long.parseLong(oid));
            adItem.setVid(vvid);
            adItem.setCs(cs);
            adItem.setDuration(Integer.parseInt(duration));
            // setClickUrl must run before handleControlParams, which reads the click URL back to
            // find the cid for creative_click_map.
            adItem.setClickUrl(clickUrl);
            adItem.setReportItem(reportItem);
            adItem.setReportUrlOther(urlItemArray);
            adItem.setReportSdkItem(urlSdkItemArray);
            adItem.setReportClickItems(clickItemArray);
            adItem.setWidth(Integer.parseInt(width));
            adItem.setHeight(Integer.parseInt(height));
            adItem.setMd5(md5);
            adItem.setNoClick(noClick);
            adItem.setControlParams(controlParams);
            adItem.setUrlList(urlList);
            adItem.setLcount(lcount);
            handleControlParams(adItem, controlParams);

            itemList.add(adItem);

            lcount++;
        }
        if(adaptor){
        	// Passes the same Document as the field, so both blocks are read from the reply that
        	// held the items.
        	parseAidInfo(doc);
        	parseVmindInfo(doc);
        }

        return itemList.toArray(new AdItem[itemList.size()]);
    }

    /**
     * Keeps only entries whose url exists and whose reporttime is numeric. Other entries are
     * dropped without a log, and the result is an empty array, not null, when none qualify.
     */
    private ReportItem[] parseReportUrlOther(Node parentNode) {
        String rptItemXpath = "item/reportUrlOther/reportitem[*]";
        ArrayList<Node> nlist = XmlParser.getNodeList(parentNode, rptItemXpath);
        ArrayList<ReportItem> rptList = new ArrayList<ReportItem>();

        String urlXpath = "reportItem/url";
        String timeXpath = "reportItem/reporttime";

        for (Node node : nlist) {
            String url = XmlParser.getNodeTextValue(node, urlXpath);
            String rptTime = XmlParser.getNodeTextValue(node, timeXpath);
            if ((url != null) && (rptTime != null) && Utils.isNumeric(rptTime)) {
                ReportItem ruo = new ReportItem(url, Integer.parseInt(rptTime));
                rptList.add(ruo);
            }
        }

        SLog.v("parseReportUrlOther: " + rptList);

        return rptList.toArray(new ReportItem[rptList.size()]);
    }

    /**
     * Same filtering as parseReportUrlOther, applied to the reportUrlSDK list.
     */
    private ReportItem[] parseReportUrlSdk(Node parentNode) {
        String rptItemXpath = "item/reportUrlSDK/reportitem[*]";
        ArrayList<Node> nlist = XmlParser.getNodeList(parentNode, rptItemXpath);
        ArrayList<ReportItem> rptList = new ArrayList<ReportItem>();

        String urlXpath = "reportItem/url";
        String timeXpath = "reportItem/reporttime";

        for (Node node : nlist) {
            String url = XmlParser.getNodeTextValue(node, urlXpath);
            String rptTime = XmlParser.getNodeTextValue(node, timeXpath);
            if ((url != null) && (rptTime != null) && Utils.isNumeric(rptTime)) {
                ReportItem ruo = new ReportItem(url, Integer.parseInt(rptTime));
                rptList.add(ruo);
            }
        }

        SLog.v("parseReportUrlSdk: " + rptList);

        return rptList.toArray(new ReportItem[rptList.size()]);
    }

    /**
     * An entry is kept only when url is present and both reporttype and clicktype are numeric, so
     * each kept ReportClickItem has parsed integer types.
     */
    private ReportClickItem[] parseReportClickUrl(Node parentNode) {
        String rptItemXpath = "item/clickReportUrlOther/reportitem[*]";
        ArrayList<Node> nlist = XmlParser.getNodeList(parentNode, rptItemXpath);
        ArrayList<ReportClickItem> rptList = new ArrayList<ReportClickItem>();

        String urlXpath = "reportItem/url";
        String rptTypeXpath = "reportItem/reporttype";
        String clickTypeXPath = "reportItem/clicktype";

        for (Node node : nlist) {
            String url = XmlParser.getNodeTextValue(node, urlXpath);
            String rptType = XmlParser.getNodeTextValue(node, rptTypeXpath);
            String clickType = XmlParser.getNodeTextValue(node, clickTypeXPath);
            if ((url != null) && (rptType != null) && Utils.isNumeric(rptType) && Utils.isNumeric(clickType)) {
                ReportClickItem clickItem = new ReportClickItem();
                clickItem.setClickType(Integer.parseInt(clickType));
                clickItem.setReportType(Integer.parseInt(rptType));
                clickItem.setUrl(url);
                rptList.add(clickItem);
            }
        }

        SLog.v("parseReportClickUrl: " + rptList);

        return rptList.toArray(new ReportClickItem[rptList.size()]);
    }

    /**
     * Reads extra settings from the item's params string. It takes the richdata value with
     * Utils.getValueFromLink, URL-decodes it as UTF-8 and parses it as JSON whose plugins field
     * holds another JSON object encoded as a string.
     */
    private void handleControlParams(AdItem adItem, String controlParams) {
        if (adItem == null || TextUtils.isEmpty(controlParams)) {
            return;
        }

        String richData = Utils.getValueFromLink(controlParams, "richdata");
        if (!TextUtils.isEmpty(richData)) {
            try {
                // Any exception from decoding or JSON parsing ends processing silently. Settings
                // already applied to adItem stay, and the later keys are skipped.
                richData = URLDecoder.decode(richData, "utf-8");
                SLog.v("richData: " + richData);

                // 解析richData
                JSONObject jsonObject = new JSONObject(richData);
                if (jsonObject.has("plugins")) {
                    String plugins = jsonObject.getString("plugins");
                    JSONObject pluginsJson = new JSONObject(plugins);
                    if (pluginsJson.has("open_url_type")) {
                        String openUrlType = pluginsJson.getString("open_url_type");
                        adItem.setOpenUrlType(openUrlType);
                    }
                    if (pluginsJson.has("click_text_desc")) {
                        String clickTextDesc = pluginsJson.getString("click_text_desc");
                        adItem.setClickTextDesc(clickTextDesc);
                    }
                    // Example: a click URL with cid=abc and a map {"abc":"x.json"} gives the
                    // template URL from AdConfig followed by x.json. If the map has no entry for
                    // that cid, getString throws, so the isdownload block below is never reached.
                    if (pluginsJson.has("creative_click_map")) {
                        String clickMap = pluginsJson.getString("creative_click_map");
                        JSONObject clickJsonObject = new JSONObject(clickMap);
                        String clickUrl = adItem.getClickUrl();
                        String cid = Utils.getValueFromLink(clickUrl, "cid");
                        String jsonStr = clickJsonObject.getString(cid);
                        String jsonUrl = AdConfig.getInstance().getTemplateUrl() + jsonStr;
                        adItem.setMiddlePageJsonUrl(jsonUrl);

                    }

                    if (pluginsJson.has("isdownload")) {
                        String isDownloadStr = pluginsJson.getString("isdownload");
                        // Only the exact string 1 enables download. The DownloadItem is attached
                        // before its fields are set, so it exists even if pname or the other keys
                        // are absent.
                        if ("1".equals(isDownloadStr)) {
                            adItem.setIsDownload(true);

                            DownloadItem downloadItem = new DownloadItem();
                            adItem.setDownloadItem(downloadItem);

                            if (pluginsJson.has("pname")) {
                                String pname = pluginsJson.getString("pname");
                                downloadItem.setPname(pname);
                            }
                            if (pluginsJson.has("versioncode")) {
                                String versioncodeStr = pluginsJson.getString("versioncode");
                                // A non-numeric versioncode is ignored and leaves the
                                // DownloadItem's version code unset.
                                if (Utils.isNumeric(versioncodeStr)) {
                                    int versionCode = Integer.parseInt(versioncodeStr);
                                    downloadItem.setVersionCode(versionCode);

                                }
                            }
                            if (pluginsJson.has("channelid")) {
                                String channelid = pluginsJson.getString("channelid");
                                downloadItem.setChannelId(channelid);
                            }
                            if (pluginsJson.has("autodownload")) {
                                String autoDownloadStr = pluginsJson.getString("autodownload");
                                if ("1".equals(autoDownloadStr)) {
                                    downloadItem.setAutoDownload(true);
                                }
                            }
                            if (pluginsJson.has("autoinstall")) {
                                String autoInstallStr = pluginsJson.getString("autoinstall");
                                if ("1".equals(autoInstallStr)) {
                                    downloadItem.setAutoInstall(true);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike AidInfo, this request asks AdHttpRequest for encrypted data and a retry parameter;
     * parseData treats a null return as failure.
     */
    private Document requestInfo(Map<String, String> data) {
        AdHttpRequest httpReq = new AdHttpRequest(videoInfoURL);
        httpReq.setCookie(AdStore.getInstance().getLoginCookie());
        httpReq.setNeedEncryptData(true);
        httpReq.setNeedRetryParam(true);
        httpReq.setDataMap(data);

        Document doc = InternetService.httpGetXml(httpReq);
        return doc;
    }

    public Document getDocument(){
    	return doc;
    }

    public AdItem[] getAdItem() {
        return adItemArray;
    }

    public AdRequest getReq() {
        return req;
    }

    public String getAid() {
        return aid;
    }

    public String getOaid() {
        return oaid;
    }

    /**
     * Returns the isvip text as a String, not a boolean; it is null outside adaptor mode.
     */
    public String isVip() {
        return isVip;
    }

    public String getAdFlag() {
        return adFlag;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getVid2aid() {
        return vid2aid;
    }

    public String getOid2url() {
        return oid2url;
    }

    public String getBr() {
        return br;
    }

    public String getId() {
        return id;
    }

	/**
	 * 0 unless adaptor mode found a numeric merged value.
	 */
	public int getMerged() {
		return merged;
	}

	public String getTpid() {
		return tpid;
	}
}
