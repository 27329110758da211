/*
 * Fetches per-video ad identifiers for one AdRequest with a blocking HTTP GET made from the
 * constructor, then reads the aid, oaid, duration, isvip, adFlag and tpid elements from the
 * returned XML. The request URL comes from AdConfig, the parameters from the AdRequest and the
 * login cookie from AdStore. When no Document comes back, every getter returns null.
 */
package com.tencent.ads.data;

import com.tencent.ads.network.InternetService;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.XmlParser;
import com.tencent.ads.view.AdRequest;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AidInfo {

    private String aidInfoURL;
    private String tpid;
    private String aid;
    private String oaid;
    private String videoDuration;
    private String isVip;
    private String adFlag;

    private Document doc;
    private AdRequest req;

    private static final String AID_XPATH = "/root/aid";
    private static final String OAID_XPATH = "/root/oaid";
    private static final String DURATION_XPATH = "/root/duration";
    private static final String ISVIP_XPATH = "/root/isvip";
    private static final String ADFLAG_XPATH = "/root/adFlag";
    private static final String TPID_XPATH = "/root/tpid";

    public AidInfo(AdRequest req) {
        this.req = req;

        // Must be set before parseData runs, because requestInfo builds the AdHttpRequest from
        // this URL.
        aidInfoURL = AdConfig.getInstance().getAdidUrl();

        parseData();
    }

    /**
     * The fields stay null when doc is null. The raw Document is kept so callers can read elements
     * that are not copied into fields here.
     */
    private void parseData() {
        doc = requestInfo();
        if (doc != null) {
            aid = XmlParser.getNodeTextValue(doc, AID_XPATH);
            oaid = XmlParser.getNodeTextValue(doc, OAID_XPATH);
            videoDuration = XmlParser.getNodeTextValue(doc, DURATION_XPATH);
            isVip = XmlParser.getNodeTextValue(doc, ISVIP_XPATH);
            adFlag = XmlParser.getNodeTextValue(doc, ADFLAG_XPATH);
            tpid = XmlParser.getNodeTextValue(doc, TPID_XPATH);
        } else {
            SLog.d("AidInfo doc is null");
        }
    }

    private Document requestInfo() {
        String vid = req.getVid();
        String cid = req.getCid();
        int adType = req.getAdType();

        Map<String, String> data = new HashMap<String, String>();
        data.put(AdParam.VID, vid);
        data.put(AdParam.CID, cid);

        // 2: pause ad, 1: preroll ad, anything else: postroll ad
        if (adType == 2) {
            data.put(AdParam.ADTYPE, AdParam.ADTYPE_PAUSE_VALUE);
        } else if (adType == 1) {
            data.put(AdParam.ADTYPE, AdParam.ADTYPE_VALUE);
        } else {
            data.put(AdParam.ADTYPE, AdParam.ADTYPE_POSTROLL_VALUE);
        }

        // FROM_VALUE was fixed when AdParam initialized, so TV builds send their own value here.
        data.put(AdParam.FROM, AdParam.FROM_VALUE);
        data.put(AdParam.PU, String.valueOf(req.getPu()));
        data.put(AdParam.LIVE, String.valueOf(req.getLive()));
        // The extra pt parameter is added only for the MUSIC app; other apps send only the keys
        // above.
        if (AdSetting.CURRENT_APP == AdSetting.APP.MUSIC) {
            data.put("pt", "6");
        }

        AdHttpRequest httpReq = new AdHttpRequest(aidInfoURL);
        httpReq.setDataMap(data);
        // Attaches AdStore's login cookie to the request. Unlike VideoInfo, this request is not
        // flagged for data encryption or a retry parameter.
        httpReq.setCookie(AdStore.getInstance().getLoginCookie());
        Document document = InternetService.httpGetXml(httpReq);
        return document;
    }

    public String getAid() {
        return aid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getAdFlag() {
        return adFlag;
    }

    public String getTpid() {
        return tpid;
    }

    public Document getDocument(){
    	return doc;
    }
}
