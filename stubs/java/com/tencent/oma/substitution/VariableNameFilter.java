// Stands in for the Tencent OMA template library's filter of the characters a ${name} may hold
// (AbstractSubstitutor gives the default: letters, digits, '_' and '.').
package com.tencent.oma.substitution;

public interface VariableNameFilter {
    boolean isVariableNameChar(char c);
}
