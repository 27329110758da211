package app.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.critical.urlparams.ServerList;
import com.alvilin.critical.urlparams.UrlParamsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ParameterAgentTest {

    @Test
    public void commonParametersAreFetchedThroughTheBundledUrlTemplateAndCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo.init(app);
        AppServer server = new AppServer();
        server.start(0);
        try {
            // The bundled URL parameters name host "api"; this run's server stands on another port.
            UrlParamsModel.initLocalDefaultParams(app);
            ServerList.initServerList("[{\"type\":\"api\",\"nodes\":[{\"domain\":\"" + server.getBaseUrl() + "\",\"weight\":1}]}]");

            // Nothing is stored yet: the first look-up sends the request.
            ParameterAgent.getPreferredDefinition(app, "harbour");
            for (int i = 0; i < 200 && ParameterAgent.instance == null; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, ParameterAgent.getPreferredDefinition(app, "harbour"));
            assertEquals(-1, ParameterAgent.getPreferredDefinition(app, "no-such-site"));
            assertEquals("Full HD", ParameterAgent.getDefinitionName(app, 3));
            assertEquals(2, ParameterAgent.getHistoryLabels(app).size());
            // The answer was written to the cache, which the next start reads before asking again.
            assertNotNull(ParameterAgent.loadLocalParameters(app));
        } finally {
            server.stop();
        }
    }
}
