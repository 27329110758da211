package com.tencent.oma.substitution;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class StringSubstitutorTest {

    @Test
    public void variablesDefaultsEscapesAndBrokenReferences() throws Exception {
        final Map<String, String> vars = new HashMap<String, String>();
        vars.put("name", "box");
        vars.put("a.b", "dot");
        VariableResolver resolver = new VariableResolver() {
            public String resolve(String name, Object context) {
                return vars.get(name);
            }
        };
        StringSubstitutor s = new StringSubstitutor();
        assertEquals("hi box and box!", s.substitute("hi $name and ${name}!", resolver, null, null));
        assertEquals("dot", s.substitute("${a.b}", resolver, null, null));
        // an unknown variable takes the text after "{?" as its default, or ""
        assertEquals("[x][]", s.substitute("[${?x}][$nope]", resolver, null, null));
        // a "$" with no name stays as it is; an unclosed "${" ends the copy there (not strict: no error)
        assertEquals("cost $ 5 box", s.substitute("cost $ 5 $name", resolver, null, null));
        assertEquals("${name", s.substitute("${name", resolver, null, null));
        // backslash escapes only when enabled
        assertEquals("\\box", s.substitute("\\$name", resolver, null, null));
        s.setEscapeEnabled(true);
        assertEquals("$name", s.substitute("\\$name", resolver, null, null));
    }
}
