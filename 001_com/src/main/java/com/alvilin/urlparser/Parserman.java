/*
 * Static entry point for URL parsing, holding the application Context, the parse domain, one
 * lazily built RootParser, a cached thread pool and a main-thread Handler. A parse needs a Context
 * under "context" in the script. It reads the general directive via cachelizeCurl from the private
 * curlcache directory, stores it in the script as "$directive", and routes through the directive's
 * "root-parser" list. Dex files live in the private dexes directory, and plugin_version_pref
 * records the active version per class. appContext must be set before the path, cache and handler
 * helpers run.
 */
package com.alvilin.urlparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alvilin.common.config.ServerConfig;
import com.alvilin.p2pcenter.plugin.LiveTvProxyUrlParser.IO;
import com.alvilin.urlparser.util.concurrent.AsyncFixedFieldsJSONObject;
import com.alvilin.urlparser.util.concurrent.AsyncJSONObject;
import com.alvilin.urlparser.util.concurrent.Promise;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parserman {
    
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    public static final String[] PARSE_PROMISE_FILEDS = { "playlist", "playheaders", "titles", "trailer" };
    /**
     * Replaced by ServerConfig.PARSE_DOMAIN on the first getRootParser call and on every
     * initParseEnv call.
     */
    public static String PARSEDOMAIN = "http://parser.example";
    private static Context appContext;
    private static IParser rootParser;
    public static String ALVILIN_SUFFIX = null;
    private static Handler mainHandler;
    
    public static final class RootParser extends Parser {

        @Override
        public final JSONObject parse(final JSONObject script) {
            JSONObject result = null;
            try {
                
                JSONObject directive = fetchGeneralDirective();
                // The directive goes into the caller's own script object, so parsers reached
                // through routing can read it.
                script.put("$directive", directive);
                
                // A directive without a root-parser array throws here; like a failed directive
                // read, this is printed and parse returns null.
                result = routing(script, directive.getJSONArray("root-parser"));
            } catch(Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        
        private static JSONObject fetchGeneralDirective() throws InterruptedException, IOException, JSONException {
            Promise<String> promise = new Promise<String>();
            
            try {
                cachelizeCurl(promise, PARSEDOMAIN + "/general-directive");
            } catch (Exception e) {
                e.printStackTrace();
                // If a cached copy was already delivered, a later failure is only printed and that
                // copy is used; otherwise the failure becomes an IOException.
                if (!promise.isRealized()) throw new IOException(e);
            }
            JSONObject result = new JSONObject(promise.deref());
            
            return result;
        }
        
        /**
         * Routes a new script holding only the context and directive. If init-env-parser is
         * absent, optJSONArray gives null and routing returns null.
         */
        private JSONObject initEnvironment(Context context) {
            JSONObject result = null;
            try {
                Log.i("Parserman", "$$$$$$$$$$$$$$$$$$$$$$$$ Init parser environment $$$$$$$$$$$$$$$$$$$$$$$$$$$");
                String directiveString = cachelizeCurl(PARSEDOMAIN + "/general-directive");
                JSONObject directive = new JSONObject(directiveString);
                
                result = new JSONObject()
                .put("context", context)
                .put("$directive", directive);
                
                JSONArray routes = directive.optJSONArray("init-env-parser");
                
                result = routing(result, routes);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    
    public static boolean deleteParserDexFile(String parser, int version) {
        File path = new File(
                appContext.getDir("dexes", Context.MODE_PRIVATE), 
                parser+version+".dex");
        
        return path.delete();
    }
    
    /**
     * The URL passed to IO.cp names only the class, so every version of a class uses the same
     * remote path while each gets its own local file.
     */
    public static String parserDexFilePath(String parser, int version) {
        SharedPreferences activatePreference = appContext.getSharedPreferences("plugin_version_pref", Context.MODE_PRIVATE);
        int previousVersion = activatePreference.getInt(parser, -1);
        
        File path = new File(
                appContext.getDir("dexes", Context.MODE_PRIVATE), 
                parser+version+".dex");
        
        if (!path.exists()) {
            try {
                String url = genParseUrl("/plugins/" + parser + ".dex");
                IO.cp(url,path.getAbsolutePath());
                
                // Example: the preference holds 3 and version 4 is requested for A. After the
                // copy, the preference becomes 4 and A3.dex is deleted. With no entry, previous is
                // -1 and deleting A-1.dex just returns false.
                if(version != previousVersion) {
                    activatePreference.edit().putInt(parser, version).commit();
                    deleteParserDexFile(parser, previousVersion);
                }
            } catch (Exception e) {
                // The partial file is removed, but the path is still returned, so the failure
                // shows up when newParser loads the class.
                path.delete();
                e.printStackTrace();
            }
        }
        return path.getAbsolutePath();
    }

    public static String parserOptDexDir() {
        File optDexPath = appContext.getDir("opt_dexes", Context.MODE_PRIVATE);
        return optDexPath.getAbsolutePath();
    }
    
    public static String parserLibDir() {
        File libPath = appContext.getDir("libs", Context.MODE_PRIVATE);
        return libPath.getAbsolutePath();
    }
    
    public static final JSONObject parse(final JSONObject script) {
        JSONObject result = null;
        try {
            // Without a "context" entry, get throws JSONException and the result is null. Only the
            // context from the first call is kept.
            IParser parser = getRootParser((Context)script.get("context"));
            result = parser.parse(script);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static AsyncJSONObject makeParsePromise() {
        return new AsyncFixedFieldsJSONObject(PARSE_PROMISE_FILEDS);
    }

    public static Handler getHandler() {
        if (mainHandler != null) {
            return mainHandler;
        } else {
            mainHandler = new Handler(appContext.getMainLooper());
            return mainHandler;
        }
    }
    
    public static ExecutorService getExecutorService() {
        return executorService;
    }
    
    public static <T> Future<T> submit(Callable<T> task) {
        return executorService.submit(task);
    }
    
    public static final IParser getRootParser(Context context) throws JSONException {
        // Only the first call stores the context, builds the RootParser with that context's class
        // loader as base, and sets PARSEDOMAIN.
        if(rootParser == null) {
            appContext = context;
            
            Parser parser = new RootParser();
            parser.setBaseClassLoader(context.getClassLoader());
            rootParser = parser;
            
            PARSEDOMAIN = ServerConfig.PARSE_DOMAIN;
        }
        return rootParser;
    }
    
    /**
     * Same first-non-null rule as Parser.routing, but over parser instances; exceptions from a
     * parser are not caught here.
     */
    public static final JSONObject routing(final JSONObject script, IParser... parsers) {
        JSONObject result;
        for (IParser parser : parsers) {
            result = parser.parse(script);
            if (result != null) return result;
        }
        return null;
    }

    public static final IParser routes(final IParser... parsers) {
        return new IParser() {
            @Override
            public JSONObject parse(JSONObject script) {
                return routing(script, parsers);
            }
        };
    }
    
    public static void setContext(Context context) {
        Parserman.appContext = context;
    }
    
    public static Context getContext() {
        return Parserman.appContext;
    }
    
    /**
     * Example with suffix s: a/b becomes a/b?s, a/b?q=1 becomes a/b?q=1&s, and a URL already
     * containing s is returned unchanged.
     */
    public static String addAlvilinSuffix(String url) {
        if(Parserman.ALVILIN_SUFFIX == null 
                || url.contains(Parserman.ALVILIN_SUFFIX)) return url;
        return String.format("%s%c%s", url,
                (url.contains("?")? '&' : '?'),
                Parserman.ALVILIN_SUFFIX);
    }

    public static String genParseUrl(String url) {
        // A relative path such as /plugins/A.dex gets PARSEDOMAIN prepended. A URL already
        // containing the domain keeps its form, and the suffix step follows in both cases.
        if(!url.contains(PARSEDOMAIN)) {
            url = PARSEDOMAIN + url;
        }
        return Parserman.addAlvilinSuffix(url);
    }

    public static String getRemoteDexPath(String parser, int version) {
        return String.format("%s/plugins/%s.dex", PARSEDOMAIN, parser);
    }

    public static String cachelizeCurl(String url) throws Exception {
        return cachelizeCurl(url, false);
    }

    /**
     * The cache file is named by IO.urlencode of the URL up to its first '?', so URLs differing
     * only in their query share one entry. IO.cpAsync starts on every call. When a cached copy
     * existed and fetch is true, that copy is returned without waiting. Otherwise the call waits
     * on the Future, and a failure there is thrown out.
     */
    public static String cachelizeCurl(String url, boolean fetch) throws Exception {
        File cachedir = getContext().getDir("curlcache", Context.MODE_PRIVATE);
        File tmp = new File(cachedir, IO.urlencode(url.split("\\?")[0]));
        String cache = tmp.getAbsolutePath();
        String content = null;
        if(tmp.exists()) {
            content = IO.slurp(cache);
        }
        Future<Void> result = IO.cpAsync(url, cache);
        if(content == null || !fetch) {
            result.get();
            content = IO.slurp(cache);
        }
        return content;
    }

    /**
     * Delivers the cached copy first when one exists, then starts IO.cpAsync. Only when nothing
     * was delivered does it wait on the Future and deliver what IO.slurp then gives.
     */
    public static void cachelizeCurl(Promise<String> promise, String url) throws Exception {
        File cachedir = getContext().getDir("curlcache", Context.MODE_PRIVATE);
        File tmp = new File(cachedir, IO.urlencode(url.split("\\?")[0]));
        String cache = tmp.getAbsolutePath();
        if(tmp.exists()) {
            String content = IO.slurp(cache);
            promise.deliver(content);
        }
        Future<Void> result = IO.cpAsync(url, cache);
        if(!promise.isRealized()) {
            result.get();
            String content = IO.slurp(cache);
            promise.deliver(content);
        }
    }

    /**
     * Sets the context and domain on every call and uses a new RootParser that is not stored in
     * rootParser, so its parser cache is separate from the one parse uses.
     */
    public static void initParseEnv(Context context) {
        try {
            Parserman.appContext = context;
            PARSEDOMAIN = ServerConfig.PARSE_DOMAIN;
            
            Parser parser = new RootParser();
            parser.setBaseClassLoader(context.getClassLoader());
            ((RootParser)parser).initEnvironment(context);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
