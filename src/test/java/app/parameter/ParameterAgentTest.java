package app.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.alvilin.base.setting.ApplicationInfo;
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
        // The process keeps the first application it was given, as the app's files do.
        ApplicationInfo.init(RuntimeEnvironment.getApplication());
        Context app = ApplicationInfo.getContext();
        AppServer server = new AppServer();
        // The bundled URL parameters name this port, which the application's own start also asks.
        server.start(18940);
        try {
            UrlParamsModel.initLocalDefaultParams(app);

            // Nothing is stored yet: the first look-up sends the request.
            ParameterAgent.getPreferredDefinition(app, "harbour");
            // The answer is taken, then written to the cache.
            for (int i = 0; i < 200 && (ParameterAgent.instance == null
                    || app.getFileStreamPath("common_parameters.json").length() == 0); i++) {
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
