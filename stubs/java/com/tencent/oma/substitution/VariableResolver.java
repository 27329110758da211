// Stands in for the Tencent OMA template library's variable lookup: the value of a name for the
// given context object, or null or "" when it has none.
package com.tencent.oma.substitution;

public interface VariableResolver {
    String resolve(String name, Object context) throws SubstitutionException;
}
