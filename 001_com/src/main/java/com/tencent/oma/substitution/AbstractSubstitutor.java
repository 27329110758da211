/*
 * Base for substitutors that treats letters, digits, '_' and '.' as name characters. Its private
 * strict flags start false, and nothing here changes them.
 */
package com.tencent.oma.substitution;

public abstract class AbstractSubstitutor implements VariableNameFilter {

    private boolean strictUndefined;
    private boolean strictSyntax;

    protected AbstractSubstitutor() {
        this.strictUndefined = false;
        this.strictSyntax = false;
    }

    @Override
    public boolean isVariableNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    public boolean isStrictUndefined() {
        return strictUndefined;
    }

    public boolean isStrictSyntax() {
        return strictSyntax;
    }
}
