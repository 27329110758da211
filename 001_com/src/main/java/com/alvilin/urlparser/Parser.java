/*
 * Loads parser classes by name and version from dex files and runs them in turn over a JSON
 * script. routing walks a flat route array, getParser serves each entry from a per-instance cache
 * keyed by class name, and newParser builds a DexClassLoader over the file path Parserman gives. A
 * loaded class that is itself a Parser gets this one as parent and its own dex loader as base, so
 * its routes resolve classes through that loader.
 */
package com.alvilin.urlparser;

import android.content.Context;

import com.alvilin.urlparser.util.StatisticsUtil;

import dalvik.system.DexClassLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class Parser implements IParser, IParserManager {

    protected ClassLoader baseClassLoader;
    /**
     * Version each entry in parsers was loaded at; getParser updates both maps together.
     */
    protected Map<String, Integer> currentParserVersions = new HashMap<String, Integer>(1);
    protected Map<String, IParser> parsers = new HashMap<String, IParser>(1);
    protected Parser parent;
    
    protected boolean isStatisticed() {
        return false;
    }
    
    public Parser setBaseClassLoader(ClassLoader classLoader) {
        this.baseClassLoader = classLoader;
        return this;
    }
    
    public Context getContext() {
        return Parserman.getContext();
    }

    public Parser setParent(Parser parent) {
        this.parent = parent;
        return this;
    }
    
    // routes holds pairs of parser class name and parser version; the first non-null result wins
    public JSONObject routing(final JSONObject script, final JSONArray routes) {
        if (routes != null) {
            // Example: ["A", 2, "B", 5] tries A at 2, then B at 5. A JSONException in one pair,
            // including an odd trailing name with no version, skips only that pair, and a null
            // parser is skipped as well.
            for (int i = 0, l = routes.length(), version; i < l; i += 2) {
                try {
                    String parser = routes.getString(i);
                    version = routes.getInt(i + 1);
                    IParser p = getParser(parser, version);
                    if (p == null) {
                        continue;
                    }
                    JSONObject result = p.parse(script);
                    if (result != null) {
                        return result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    @Override
    public IParser routes(final JSONArray routes) {
        return new IParser() {
            @Override
            public JSONObject parse(JSONObject script) {
                return routing(script, routes);
            }
        };
    }

    @Override
    public IParser getParser(final String parser, int version) {
        IParser p = this.parsers.get(parser);
        // A missing entry counts as version -1. Example: A cached at 3 and requested at 4 is
        // reloaded and replaces the cache entry; requested at 3, it is reused.
        Integer cv = p == null? null : this.currentParserVersions.get(parser);
        if (cv == null) cv = -1;
        if (p == null || !(cv == version)) {
            p = newParser(parser, version);
            if(p instanceof StatisticallyParser) {
                p = StatisticsUtil.wrapParser(p);
            }
            
            // A failed load stores null here, and a null entry always reloads, so the next request
            // tries the load again.
            this.parsers.put(parser, p);
            this.currentParserVersions.put(parser, version);
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    public IParser newParser(final String cls, int version) {
        IParser parser = null;
        try {
            Class<AbstractParser> AbstractParserClazz = AbstractParser.class;
            DexClassLoader dex = new DexClassLoader(
                    Parserman.parserDexFilePath(cls,version),
                    Parserman.parserOptDexDir(),
                    Parserman.parserLibDir(),
                    baseClassLoader
                    );
            Class<IParser> parserClazz = (Class<IParser>) dex.loadClass(cls);
            
            // AbstractParser subclasses receive the requested version through their int
            // constructor; other classes need a no-argument constructor.
            if (AbstractParserClazz.isAssignableFrom(parserClazz)) {
                parser = parserClazz.getConstructor(new Class<?>[] { Integer.TYPE }).newInstance(version);
            } else {
                parser = parserClazz.newInstance();

                if(parser instanceof Parser) {
                    Parser p = (Parser) parser;
                    p.setBaseClassLoader(dex)
                    .setParent(this);
                }
            }
        } catch (Exception e) {
            // Any failure deletes the dex file for this name and version and returns null. The
            // next parserDexFilePath call then finds no file and goes through its IO.cp step
            // again.
            Parserman.deleteParserDexFile(cls ,version);
            e.printStackTrace();
        }
        return parser;
    }
}
