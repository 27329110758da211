/*
 * Expands $name, ${name} and ${name?default} references in one left-to-right pass of a small state
 * machine. Plain text is copied, a '$' starts a reference, and each finished name is looked up
 * through the VariableResolver. When the resolved value is null or empty, the default text is
 * used. Name characters come from the given VariableNameFilter, or from this class when it is
 * null. A malformed ${...} stops copying at that point.
 */
package com.tencent.oma.substitution;

public class StringSubstitutor extends AbstractSubstitutor {

    /**
     * The four characters that have meaning inside a reference.
     */
    public static final String VARIABLE_MARKERS = new String(new char[]{'$', '{', '}', '?'});

    /**
     * Off by default; when on, a backslash outside a reference is dropped and the next character
     * is copied literally.
     */
    private boolean escapeEnabled = false;

    public void setEscapeEnabled(boolean escapeEnabled) {
        this.escapeEnabled = escapeEnabled;
    }

    public String substitute(String template, VariableResolver variableResolver,
                             VariableNameFilter variableNameFilter, Object obj) throws SubstitutionException {

        StringBuilder buffer = new StringBuilder();
        int length = template.length();
        ParseState state = ParseState.NOT_IN_VAR;
        // wantBrace marks the ${ form, and shouldCopy set to false ends the loop early after a
        // malformed braced reference.
        boolean escapeNext = false;
        boolean wantBrace = false;
        boolean shouldCopy = true;
        VariableNameFilter nameFilter = variableNameFilter;
        if (variableNameFilter == null) {
            nameFilter = this;
        }
        StringBuilder nameBuffer = new StringBuilder();
        StringBuilder valueBuffer = new StringBuilder();
        int i = 0;
        char[] characters = template.toCharArray();
        while (i < length && shouldCopy) {
            char c = characters[i];
            i += 1;
            // The escaped character is copied as is, even a '$' or a backslash.
            if (escapeNext) {
                escapeNext = false;
                buffer.append(c);
                continue;
            }
            if (state == ParseState.NOT_IN_VAR) {
                if (c == '$') {
                    state = ParseState.IN_VAR;
                    continue;
                }
                if (escapeEnabled && c == '\\') {
                    escapeNext = true;
                    continue;
                }
                buffer.append(c);
                continue;
            }
            // Default text is taken verbatim up to the first '}', so it cannot contain '}' or
            // nested references.
            if (state == ParseState.IN_DEFAULT_VALUE) {
                if (c == '}') {
                    // the closing brace is handled again in the IN_VAR state
                    state = ParseState.IN_VAR;
                    i -= 1;
                } else {
                    valueBuffer.append(c);
                }
                continue;
            }
            // A '{' opens the braced form only right after '$'; after name characters it ends the
            // name.
            if (nameBuffer.length() == 0 && c == '{') {
                wantBrace = true;
                continue;
            } else {
                // For example, ${host?x} resolves host with the default x.
                if (wantBrace && c == '?') {
                    state = ParseState.IN_DEFAULT_VALUE;
                    continue;
                }
                if (nameFilter.isVariableNameChar(c)) {
                    nameBuffer.append(c);
                } else {
                    String variableName = nameBuffer.toString();
                    state = ParseState.NOT_IN_VAR;
                    if (wantBrace) {
                        if (c == '}') {
                            String value = resolveVariable(variableName, valueBuffer.toString(), obj, variableResolver);
                            buffer.append(value);
                        } else {
                            buffer.append('$');
                            buffer.append('{');
                            buffer.append(nameBuffer.toString());
                            i -= 1;
                            shouldCopy = false;
                        }
                        wantBrace = false;
                    } else if (nameBuffer.length() == 0) {
                        // A lone '$' before a non-name character is kept, and i steps back so that
                        // character is read again as text; "$$x" keeps the first '$' and expands
                        // $x.
                        buffer.append('$');
                        i -= 1;
                    } else {
                        // A bare $name ends at the first non-name character, which is then read
                        // again; bare names never have a default.
                        String value = resolveVariable(variableName, valueBuffer.toString(), obj, variableResolver);
                        buffer.append(value);
                        i -= 1;
                    }
                    nameBuffer.setLength(0);
                    valueBuffer.setLength(0);
                }
                continue;
            }
        }
        // The template ended inside a reference: an open ${ is copied back as text, a lone $ is
        // kept, and a bare name is resolved.
        if (state == ParseState.IN_VAR) {
            if (wantBrace) {
                buffer.append('$');
                buffer.append('{');
                buffer.append(nameBuffer.toString());
                shouldCopy = false;
            } else if (nameBuffer.length() == 0) {
                buffer.append('$');
            } else {
                String variableName = nameBuffer.toString();
                String value = resolveVariable(variableName, valueBuffer.toString(), obj, variableResolver);
                buffer.append(value);
            }
        }
        // Only a malformed braced reference gets here with shouldCopy false; without strict syntax
        // the shortened text is returned.
        if (!shouldCopy && isStrictSyntax()) {
            throw new SyntaxErrorException("Syntax error in reference to variable \""
                    + nameBuffer.toString() + "\"");
        }
        return buffer.toString();
    }


    /**
     * Null and empty resolver results both fall back to defaultValue, so a variable set to empty
     * looks the same as an undefined one; with strict undefined, an empty default throws.
     */
    private String resolveVariable(String variableName, String defaultValue, Object obj, VariableResolver resolver)
            throws SubstitutionException {
        String value = resolver.resolve(variableName, obj);
        if (value == null || value.length() == 0) {
            value = defaultValue;
            if (value.length() == 0 && isStrictUndefined()) {
                throw new UndefinedVariableException("Variable \"" + variableName + "\" is undefined.");
            }
        }
        return value;
    }
}
