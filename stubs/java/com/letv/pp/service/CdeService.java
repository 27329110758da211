// Stand-in for the Letv CDE SDK's CdeService (com.letv.pp.service, a vendor library no registry
// serves). The real one signs a "linkshell" address for its own server; without that engine the
// address is used as given.
package com.letv.pp.service;

public class CdeService {

    public CdeService() {
    }

    public String getURLFromLinkShell(String url) {
        return url;
    }
}
